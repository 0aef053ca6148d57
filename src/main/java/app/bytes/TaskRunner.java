package app.bytes;

import futures.FutureCompleter;
import futures.FutureHandle;
import futures.FutureResolver;
import futures.SettableFutureImpl;

public abstract class TaskRunner {
    /**
     * Completer and handle are linked both ways before resolve runs, so the resolver can complete
     * the handle.
     */
    public static FutureHandle execute(FutureResolver queue) {
        FutureCompleter async = new FutureCompleter();
        async.resultFuture = new SettableFutureImpl();
        FutureHandle helperTask = new FutureHandle(async);
        async.future = helperTask;
        // The resolver's class is the tag unless the resolver returns one.
        async.tag = queue.getClass();
        try {
            Object ret = queue.resolve(async);
            if (ret != null) {
                async.tag = ret;
                return helperTask;
            }
            return helperTask;
        } catch (Exception e2) {
            helperTask.delegate.setException(e2);
            return helperTask;
        }
    }
}
