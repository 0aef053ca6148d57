package camerabackend;

import androidx.camera.core.impl.CameraCaptureCallback;

import androidx.camera.core.impl.CameraCaptureCallback;

/** Stand-in for CameraX's platform-callback wrapper around one of its own callbacks. */
public final class CameraWrapper {
    public final CameraCaptureCallback node;

    public CameraWrapper(CameraCaptureCallback node) {
        this.node = node;
    }
}
