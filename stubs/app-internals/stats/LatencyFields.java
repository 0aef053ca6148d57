package stats;

/** Stand-in for the builder of ML Kit's latency summary. */
public final class LatencyFields {
    public long mean;
    public long max;
    public long p75;
    public long p50;
    public long p25;
    public long min;
}
