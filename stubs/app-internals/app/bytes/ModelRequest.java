package app.bytes;

/**
 * Stand-in for the encoders' @Protobuf tag annotation, the type a field's tag is stored under.
 * The copies name it seven ways (ProtoTag, FieldTag, ChainLink here; Protobuf, FieldTag,
 * TargetType in app.collect); each of those extends this one.
 */
public interface ModelRequest {
}
