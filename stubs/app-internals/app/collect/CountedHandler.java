package app.collect;

/** Stand-in: the tag annotation's value (ProtobufTag) under another name. */
public final class CountedHandler extends ProtobufTag implements TargetType {
    public CountedHandler(int number) {
        super(number);
    }
}
