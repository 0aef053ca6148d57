package deferred;

import inject.ValueProvider;

/** Stand-in for the deferred provider's placeholder before a provider is installed. */
public final class DeferredDefaults {
    public static final ValueProvider EMPTY = () -> null;

    private DeferredDefaults() {
    }
}
