package app.bytes;

import events.LogEventHolder;

/** Stand-in for ML Kit's encodable log event: the event holder handed to the encoders. */
public final class EncodableEvent {
    public final LogEventHolder holder;

    public EncodableEvent(LogEventHolder holder) {
        this.holder = holder;
    }
}
