package encoding;

/** Stand-in: the encoders library's ObjectEncoder under this package's name. */
public interface TypeEncoder extends com.google.firebase.encoders.ObjectEncoder {
}
