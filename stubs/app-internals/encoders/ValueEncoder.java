package encoders;

/** Stand-in for the encoders library's ValueEncoder: writes an object as a single value. */
public interface ValueEncoder extends Encoder {
}
