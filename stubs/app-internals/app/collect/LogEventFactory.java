package app.collect;

/** Stand-in for ML Kit's aggregated-latency event factory. */
public class LogEventFactory {
    public LogEvent create(Object key, int count, LatencyStats stats) {
        return new LogEvent(key, count, stats);
    }
}
