package futures;

/** Stand-in for the concurrent-futures settable future. */
public final class SettableFutureImpl extends ResolvableFutureBase {
}
