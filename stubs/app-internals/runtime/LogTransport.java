package runtime;

import transport.TransportEvent;

/** Stand-in for a log transport. There is no logging backend here, so events are dropped. */
public final class LogTransport {
    public final String name;

    public LogTransport(String name) {
        this.name = name;
    }

    public void send(TransportEvent event) {
    }
}
