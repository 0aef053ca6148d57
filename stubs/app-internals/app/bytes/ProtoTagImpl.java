package app.bytes;

/** Stand-in: the tag annotation's value (FieldAnnotation) under another name. */
public final class ProtoTagImpl extends FieldAnnotation implements ProtoTag {
    public ProtoTagImpl(int tag) {
        super(tag);
    }
}
