package futures;

/** Stand-in for a future chained to an input future, which it drops once done. */
public class ChainedFuture extends CompleterFuture {
    public Object input;
    public boolean cancelled;

    public boolean cancel(boolean mayInterruptIfRunning) {
        cancelled = true;
        return true;
    }
}
