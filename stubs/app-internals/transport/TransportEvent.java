package transport;

/** Stand-in for a log transport event: the encoded bytes and their priority. */
public final class TransportEvent {
    public final byte[] payload;
    public final SendPriority priority;

    public TransportEvent(byte[] payload, SendPriority priority) {
        this.payload = payload;
        this.priority = priority;
    }
}
