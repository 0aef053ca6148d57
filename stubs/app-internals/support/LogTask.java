package support;

import app.collect.EventType;
import app.collect.LogEvent;
import app.collect.TelemetryLogger;

/** Stand-in for ML Kit's logging task: hands one event to its logger. */
public final class LogTask implements Runnable {
    private final TelemetryLogger logger;
    private final LogEvent event;
    private final EventType eventType;
    private final String label;

    public LogTask(TelemetryLogger logger, LogEvent event, EventType eventType, String label, int kind) {
        this.logger = logger;
        this.event = event;
        this.eventType = eventType;
        this.label = label;
    }

    @Override
    public void run() {
        logger.log(event, eventType, label);
    }
}
