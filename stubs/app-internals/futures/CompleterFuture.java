package futures;

import completion.ResultSink;

/** Stand-in for a future that reports its outcome to a completer. */
public class CompleterFuture {
    public ResultSink completer;
}
