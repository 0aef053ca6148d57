package deferred;

import inject.ValueProvider;

/** Stand-in for a deferred value's handler, told when the provider arrives. */
public interface DeferredHandler {
    void handle(ValueProvider provider);
}
