package util;

/** Stand-in: the encoders' throw helper (support.EncodeErrors) under this name. */
public final class StringBuilderCompat {
    private StringBuilderCompat() {
    }

    public static RuntimeException unsupported(Object value) {
        return support.EncodeErrors.notEncodable(value);
    }
}
