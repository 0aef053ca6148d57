package encoders;

/** Stand-in for the encoders library's EncodingException (unchecked). */
public final class EncodingException extends RuntimeException {
    public EncodingException(String message) {
        super(message);
    }
}
