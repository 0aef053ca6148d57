package app.collect;

/** Stand-in for ML Kit's barcode telemetry event: what was measured, how often, the latencies. */
public final class LogEvent {
    public final Object key;
    public final int count;
    public final LatencyStats stats;

    public LogEvent(Object key, int count, LatencyStats stats) {
        this.key = key;
        this.count = count;
        this.stats = stats;
    }

    @Override
    public String toString() {
        return "LogEvent{" + key + ", count=" + count + ", " + stats + "}";
    }
}
