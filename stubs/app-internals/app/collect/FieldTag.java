package app.collect;

/** Stand-in: the tag annotation (Protobuf) under another name. */
public interface FieldTag extends Protobuf {
}
