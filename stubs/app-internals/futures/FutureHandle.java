package futures;

/** Stand-in for the callback-to-future adapter's future, backed by its delegate. */
public final class FutureHandle {
    public final FutureCompleter completer;
    public final ResolvableFutureBase delegate = new ResolvableFutureBase();

    public FutureHandle(FutureCompleter completer) {
        this.completer = completer;
    }
}
