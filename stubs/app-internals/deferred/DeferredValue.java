package deferred;

/** Stand-in for the component framework's deferred provider: a delegate set once, and a handler. */
public final class DeferredValue {
    public Object delegate = DeferredDefaults.EMPTY;
    public DeferredHandler handler;
}
