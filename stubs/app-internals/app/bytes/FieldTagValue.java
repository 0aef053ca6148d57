package app.bytes;

/** Stand-in: the tag annotation's value (FieldAnnotation) under another name. */
public final class FieldTagValue extends FieldAnnotation implements FieldTag {
    public FieldTagValue(int tag) {
        super(tag);
    }
}
