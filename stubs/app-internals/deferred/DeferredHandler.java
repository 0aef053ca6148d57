package deferred;

import com.google.firebase.inject.Provider;

/** Stand-in for a deferred value's handler, told when the provider arrives. */
public interface DeferredHandler {
    void handle(Provider provider);
}
