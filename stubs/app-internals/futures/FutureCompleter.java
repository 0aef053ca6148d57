package futures;

/** Stand-in for the callback-to-future adapter's completer: its future, result and tag. */
public final class FutureCompleter {
    public SettableFutureImpl resultFuture;
    public FutureHandle future;
    public Object tag;
}
