package encoders;

/** Stand-in for the encoders library's ObjectEncoder: writes an object field by field. */
public interface ObjectEncoder extends Encoder {
}
