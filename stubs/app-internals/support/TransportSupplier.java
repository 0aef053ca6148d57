package support;

import com.google.firebase.inject.Provider;
import transport.PayloadEncoding;

/** Stand-in for ML Kit's transport lambdas: kind 2 gets the JSON transport, others protobuf. */
public final class TransportSupplier implements Provider {
    private final TransportProvider provider;
    private final int kind;

    public TransportSupplier(TransportProvider provider, int kind) {
        this.provider = provider;
        this.kind = kind;
    }

    @Override
    public Object get() {
        return provider.getTransport("FIREBASE_ML_SDK", new PayloadEncoding(kind == 2 ? "json" : "proto"));
    }
}
