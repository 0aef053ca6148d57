package runtime;

import android.content.Context;
import destination.LogDestination;
import support.TransportProvider;

/**
 * Stand-in for the log transport runtime. Nothing is sent anywhere: the transports it provides
 * drop what they are given.
 */
public final class LogRuntime {
    private static LogRuntime instance;

    private LogRuntime() {
    }

    public static synchronized void initialize(Context context) {
        if (instance == null) {
            instance = new LogRuntime();
        }
    }

    public static synchronized LogRuntime getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Not initialized!");
        }
        return instance;
    }

    public TransportProvider newProvider(LogDestination destination) {
        return new TransportProvider(destination);
    }
}
