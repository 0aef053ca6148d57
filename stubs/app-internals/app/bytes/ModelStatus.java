package app.bytes;

/** Stand-in for ML Kit's logged model status. */
public enum ModelStatus {
    FAILED
}
