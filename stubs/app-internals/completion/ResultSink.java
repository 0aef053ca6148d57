package completion;

/** Stand-in for the completer a chained future reports to. */
public interface ResultSink {
    boolean complete(Object value);

    boolean fail(Throwable throwable);
}
