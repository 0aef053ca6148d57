package futures;

import concurrent.PendingValue;
import java.util.concurrent.ExecutionException;

/** Stand-in for the futures helper getDone: the result of a future that is done. */
public final class FutureValues {
    private FutureValues() {
    }

    public static Object getDone(PendingValue future) throws ExecutionException {
        if (!future.isDone()) {
            throw new IllegalStateException("Future was expected to be done: " + future);
        }
        boolean interrupted = false;
        try {
            while (true) {
                try {
                    return future.get();
                } catch (InterruptedException e) {
                    interrupted = true;
                }
            }
        } finally {
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
