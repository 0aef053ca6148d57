package encoding;

/** Stand-in: the encoders library's ValueEncoder under this package's name. */
public interface ValueEncoder extends com.google.firebase.encoders.ValueEncoder {
}
