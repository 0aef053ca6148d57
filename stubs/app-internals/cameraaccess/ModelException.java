package cameraaccess;

/** Stand-in for CameraX's camera access exception. */
public final class ModelException extends Exception {
    public ModelException(Throwable cause) {
        super(cause);
    }
}
