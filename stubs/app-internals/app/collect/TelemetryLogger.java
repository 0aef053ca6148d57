package app.collect;

import android.util.Log;
import java.util.HashMap;
import java.util.List;

/** Stand-in for ML Kit's barcode telemetry logger: latencies queued per event type. */
public class TelemetryLogger {
    public final HashMap pendingEvents = new HashMap();
    private final String label;

    public TelemetryLogger(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    /** The value at the given percentile of an ascending list of Longs, or 0 when it is empty. */
    public static long percentile(List sorted, double percent) {
        if (sorted.isEmpty()) {
            return 0;
        }
        int index = (int) Math.ceil(percent / 100.0d * sorted.size()) - 1;
        return (Long) sorted.get(Math.max(0, Math.min(index, sorted.size() - 1)));
    }

    /** Logs an event; nothing is sent to a telemetry server here. */
    public void log(LogEvent event, EventType eventType, String label) {
        Log.d("TelemetryLogger", label + " " + eventType + " " + event);
    }
}
