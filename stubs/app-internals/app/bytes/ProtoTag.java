package app.bytes;

/** Stand-in: the tag annotation (ModelRequest) under another name. */
public interface ProtoTag extends ModelRequest {
}
