package app.bytes;

/** Stand-in for the encoders' ProtoEnum: an enum written as its protobuf number. */
public interface ProtoEnum {
    int getNumber();
}
