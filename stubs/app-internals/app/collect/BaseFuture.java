package app.collect;

import java.util.concurrent.ExecutionException;

/** Stand-in for the futures library's future, as TaskRunnable reads it. */
public abstract class BaseFuture {
    public abstract boolean isDone();

    public abstract Object get() throws InterruptedException, ExecutionException;
}
