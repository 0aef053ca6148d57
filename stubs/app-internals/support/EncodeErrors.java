package support;

import com.google.firebase.encoders.EncodingException;

/**
 * Stand-in for the encoders' throw helper, which the copies call under several names
 * (errors.Failures, support.Failures, support.Errors, the StringBuilderCompat classes): the
 * exception for a value that no encoder writes.
 */
public final class EncodeErrors {
    private EncodeErrors() {
    }

    public static RuntimeException notEncodable(Object value) {
        return new EncodingException("Couldn't find encoder for type "
                + (value == null ? "null" : value.getClass().getCanonicalName()));
    }
}
