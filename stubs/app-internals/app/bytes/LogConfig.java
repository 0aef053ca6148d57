package app.bytes;

/**
 * Stand-in for ML Kit's Firelog logging options (enableFirelog, firelogEventType), the key under
 * which FirelogInstanceProvider caches a ModelDownloadManager. It holds no values here, so all
 * instances are equal.
 */
public final class LogConfig {
    @Override
    public boolean equals(Object other) {
        return other instanceof LogConfig;
    }

    @Override
    public int hashCode() {
        return LogConfig.class.hashCode();
    }
}
