package app.collect;

/** Stand-in for ML Kit's barcode telemetry event types. */
public enum EventType {
    UNKNOWN_EVENT,
    AGGREGATED_ON_DEVICE_BARCODE_DETECTION
}
