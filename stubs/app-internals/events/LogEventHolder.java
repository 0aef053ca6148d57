package events;

/** Stand-in for ML Kit's log event holder, which receives the event payload. */
public final class LogEventHolder {
    public Object payload;
}
