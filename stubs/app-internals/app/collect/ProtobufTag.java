package app.collect;

import app.bytes.FieldAnnotation;

/** Stand-in: the tag annotation's value (app.bytes.FieldAnnotation), read here as number. */
public class ProtobufTag extends FieldAnnotation implements Protobuf {
    public final int number;

    public ProtobufTag(int number) {
        super(number);
        this.number = number;
    }
}
