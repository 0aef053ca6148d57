/*
 * Wraps a FutureResolver in a new FutureHandle and FutureCompleter, which are linked both ways
 * before the resolver runs synchronously. The handle is always returned. Any Exception thrown by
 * resolve is stored on the handle's delegate rather than rethrown, while Errors still propagate.
 */
package app.bytes;

import futures.FutureCompleter;
import futures.FutureHandle;
import futures.FutureResolver;
import futures.SettableFutureImpl;

public abstract class TaskRunner {
    public static FutureHandle execute(FutureResolver resolver) {
        FutureCompleter completer = new FutureCompleter();
        completer.resultFuture = new SettableFutureImpl();
        FutureHandle future = new FutureHandle(completer);
        completer.future = future;
        // The resolver's class is the tag unless the resolver returns one.
        completer.tag = resolver.getClass();
        try {
            Object tag = resolver.resolve(completer);
            if (tag != null) {
                completer.tag = tag;
                return future;
            }
            return future;
        } catch (Exception e) {
            future.delegate.setException(e);
            return future;
        }
    }
}
