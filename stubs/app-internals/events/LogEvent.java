package events;

/** Stand-in for ML Kit's pending log event: its holder and its options. */
public class LogEvent {
    public Object holder;
    public Object options;
}
