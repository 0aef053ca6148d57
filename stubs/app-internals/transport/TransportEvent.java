package transport;

import com.google.android.datatransport.Priority;

/** Stand-in for a log transport event: the encoded bytes and their priority. */
public final class TransportEvent {
    public final byte[] payload;
    public final Priority priority;

    public TransportEvent(byte[] payload, Priority priority) {
        this.payload = payload;
        this.priority = priority;
    }
}
