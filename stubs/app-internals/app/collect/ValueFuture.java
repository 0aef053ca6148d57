package app.collect;

import java.util.concurrent.ExecutionException;

/** Stand-in for a future holding its outcome in value: a result or a FailedResult. */
public class ValueFuture extends BaseFuture {
    public volatile Object value;

    @Override
    public boolean isDone() {
        return value != null;
    }

    @Override
    public Object get() throws InterruptedException, ExecutionException {
        Object outcome = value;
        if (outcome == null) {
            throw new IllegalStateException("not done");
        }
        if (outcome instanceof FailedResult) {
            throw new ExecutionException(((FailedResult) outcome).exception);
        }
        return outcome;
    }
}
