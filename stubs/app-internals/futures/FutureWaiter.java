package futures;

/** Stand-in for a resolvable future's waiter node. */
public final class FutureWaiter {
}
