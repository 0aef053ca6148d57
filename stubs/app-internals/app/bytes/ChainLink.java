package app.bytes;

/** Stand-in: the tag annotation (ModelRequest) under another name. */
public interface ChainLink extends ModelRequest {
}
