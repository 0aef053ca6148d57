package app.collect;

/** Stand-in for the encoders' ProtoEnum, as this copy reads it: an enum with a protobuf number. */
public interface ProtoEnum {
    int number();
}
