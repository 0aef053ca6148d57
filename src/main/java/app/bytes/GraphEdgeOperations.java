/*
 * Abstract update operations on a ResolvableFutureBase and its chain of FutureWaiter nodes. Each
 * replace method takes the expected current value and the update and reports success as a boolean.
 * Implementations decide how the check is made, how waiters are linked and how a thread is
 * attached.
 */
package app.bytes;

import futures.FutureListener;
import futures.FutureWaiter;
import futures.ResolvableFutureBase;

public abstract class GraphEdgeOperations {
   public abstract boolean replaceValue(ResolvableFutureBase future, Object expected, Object update);
    public abstract boolean replaceNode(ResolvableFutureBase future, FutureWaiter expected, FutureWaiter update);
    public abstract boolean replaceEdge(ResolvableFutureBase future, FutureListener expected, FutureListener update);
    public abstract void linkNodes(FutureWaiter waiter, FutureWaiter next);
    public abstract void lockNode(FutureWaiter waiter, Thread thread);
}
