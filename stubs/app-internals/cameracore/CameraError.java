package cameracore;

/** Stand-in for CameraX's camera-unavailable exception. */
public final class CameraError extends Exception {
    public CameraError(Throwable cause) {
        super(cause);
    }
}
