package cameracore;

/** Stand-in for CameraX's initialization exception. */
public final class CameraChainException extends Exception {
    public CameraChainException(Throwable cause) {
        super(cause);
    }
}
