package app.bytes;

/** Stand-in for the tag annotation's value: the field's protobuf tag number. */
public class FieldAnnotation implements ModelRequest {
    public final int tag;

    public FieldAnnotation(int tag) {
        this.tag = tag;
    }
}
