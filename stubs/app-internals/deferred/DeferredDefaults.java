package deferred;

import com.google.firebase.inject.Provider;

/** Stand-in for the deferred provider's placeholder before a provider is installed. */
public final class DeferredDefaults {
    public static final Provider EMPTY = () -> null;

    private DeferredDefaults() {
    }
}
