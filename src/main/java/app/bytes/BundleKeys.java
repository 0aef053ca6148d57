/*
 * Checks an Android Bundle before it is read: requireKey throws IllegalArgumentException naming
 * the key when the Bundle lacks it.
 */
package app.bytes;

import android.os.Bundle;

public abstract class BundleKeys {
    public static void requireKey(Bundle bundle, String key) {
        if (!bundle.containsKey(key)) {
            throw new IllegalArgumentException("Bundle must contain ".concat(key));
        }
    }
}
