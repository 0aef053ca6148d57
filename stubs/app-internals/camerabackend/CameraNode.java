package camerabackend;

import androidx.camera.core.impl.CameraCaptureCallback;

import androidx.camera.core.impl.CameraCaptureCallback;

/** Stand-in for CameraX's callback adapter that carries a platform capture callback. */
public class CameraNode extends CameraCaptureCallback {
    public final Object source;

    public CameraNode(Object source) {
        this.source = source;
    }
}
