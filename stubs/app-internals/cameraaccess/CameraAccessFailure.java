package cameraaccess;

/** Stand-in for CameraX's camera access exception. */
public final class CameraAccessFailure extends Exception {
    public CameraAccessFailure(Throwable cause) {
        super(cause);
    }
}
