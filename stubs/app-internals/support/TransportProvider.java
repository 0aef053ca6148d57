package support;

import destination.LogDestination;
import runtime.LogTransport;
import transport.PayloadEncoding;

/** Stand-in for the transport factory of one log destination. */
public final class TransportProvider {
    public final LogDestination destination;

    public TransportProvider(LogDestination destination) {
        this.destination = destination;
    }

    public LogTransport getTransport(String name, PayloadEncoding encoding) {
        return new LogTransport(name);
    }
}
