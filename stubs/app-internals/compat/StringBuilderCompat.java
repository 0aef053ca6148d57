package compat;

/** Stand-in: the encoders' throw helper (support.EncodeErrors) under this name. */
public final class StringBuilderCompat {
    private StringBuilderCompat() {
    }

    public static RuntimeException exceptionFor(Object value) {
        return support.EncodeErrors.notEncodable(value);
    }
}
