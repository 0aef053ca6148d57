package support;

/** Stand-in: the encoders' throw helper (support.EncodeErrors) under this name. */
public final class Failures {
    private Failures() {
    }

    public static RuntimeException of(Object value) {
        return support.EncodeErrors.notEncodable(value);
    }
}
