package tasks;

/** Stand-in for the tasks library's on-failure completion listener: its lock and listener. */
public final class FailureCompletion {
    public final Object lock = new Object();
    public Object listener;
}
