package app.collect;

/** Stand-in for the futures library's failure outcome. */
public final class FailedResult {
    public final Throwable exception;

    public FailedResult(Throwable exception) {
        this.exception = exception;
    }
}
