package app.bytes;

import android.os.Bundle;

public abstract class BundleKeys {
    /**
     * A missing key throws IllegalArgumentException, and a null bundle throws
     * NullPointerException.
     */
    public static void requireKey(Bundle val, String in) {
        if (!val.containsKey(in)) {
            throw new IllegalArgumentException("Bundle must contain ".concat(in));
        }
    }
}
