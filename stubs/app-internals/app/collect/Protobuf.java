package app.collect;

import app.bytes.ModelRequest;

/** Stand-in: the tag annotation (app.bytes.ModelRequest) as this copy names it. */
public interface Protobuf extends ModelRequest {
}
