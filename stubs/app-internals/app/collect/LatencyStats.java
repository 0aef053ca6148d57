package app.collect;

import stats.LatencyFields;

/** Stand-in for ML Kit's latency summary, built from its fields. */
public final class LatencyStats {
    public final long mean;
    public final long max;
    public final long p75;
    public final long p50;
    public final long p25;
    public final long min;

    public LatencyStats(LatencyFields fields) {
        this.mean = fields.mean;
        this.max = fields.max;
        this.p75 = fields.p75;
        this.p50 = fields.p50;
        this.p25 = fields.p25;
        this.min = fields.min;
    }

    @Override
    public String toString() {
        return "mean=" + mean + ", min=" + min + ", p25=" + p25 + ", p50=" + p50 + ", p75=" + p75 + ", max=" + max;
    }
}
