package app.bytes;

import support.EventOptions;

/** Stand-in for ML Kit's log event payload, built from the event's options. */
public final class EventPayload {
    public final EventOptions options;

    public EventPayload(EventOptions options) {
        this.options = options;
    }
}
