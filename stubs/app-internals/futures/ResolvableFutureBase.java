package futures;

/** Stand-in for the concurrent-futures resolvable future: a value or a failure, set once. */
public class ResolvableFutureBase {
    public volatile Object value;
    public volatile Throwable failure;

    public synchronized boolean setException(Throwable throwable) {
        if (value != null || failure != null) {
            return false;
        }
        failure = throwable;
        return true;
    }
}
