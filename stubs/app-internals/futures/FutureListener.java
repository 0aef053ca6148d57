package futures;

/** Stand-in for a resolvable future's listener node. */
public final class FutureListener {
}
