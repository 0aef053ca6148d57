package cameraaccess;

import androidx.camera.camera2.internal.compat.CameraAccessExceptionCompat;
import androidx.camera.camera2.internal.compat.CameraCharacteristicsCompat;
import androidx.camera.camera2.internal.compat.CameraManagerCompat;

/** Stand-in for CameraX's camera manager wrapper: a camera's characteristics by id. */
public final class ModelRequest {
    private final CameraManagerCompat manager;

    public ModelRequest(CameraManagerCompat manager) {
        this.manager = manager;
    }

    public CameraCharacteristicsCompat getCharacteristics(String cameraId) throws ModelException {
        try {
            return manager.getCameraCharacteristicsCompat(cameraId);
        } catch (CameraAccessExceptionCompat e) {
            throw new ModelException(e);
        }
    }
}
