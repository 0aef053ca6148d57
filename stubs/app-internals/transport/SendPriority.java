package transport;

/** Stand-in for a log event's send priority. */
public enum SendPriority {
    VERY_LOW
}
