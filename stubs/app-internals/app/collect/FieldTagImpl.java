package app.collect;

/** Stand-in: the tag annotation's value (ProtobufTag) under another name. */
public final class FieldTagImpl extends ProtobufTag implements FieldTag {
    public FieldTagImpl(int number) {
        super(number);
    }
}
