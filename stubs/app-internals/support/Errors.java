package support;

/** Stand-in: the encoders' throw helper (support.EncodeErrors) under this name. */
public final class Errors {
    private Errors() {
    }

    public static RuntimeException unexpected(Object value) {
        return support.EncodeErrors.notEncodable(value);
    }
}
