package cameraaccess;

import androidx.camera.camera2.internal.compat.CameraAccessExceptionCompat;
import androidx.camera.camera2.internal.compat.CameraCharacteristicsCompat;
import androidx.camera.camera2.internal.compat.CameraManagerCompat;

/** Stand-in for CameraX's camera manager wrapper: a camera's characteristics by id. */
public final class CameraManagerWrapper {
    private final CameraManagerCompat manager;

    public CameraManagerWrapper(CameraManagerCompat manager) {
        this.manager = manager;
    }

    public CameraCharacteristicsCompat getCharacteristics(String cameraId) throws CameraAccessFailure {
        try {
            return manager.getCameraCharacteristicsCompat(cameraId);
        } catch (CameraAccessExceptionCompat e) {
            throw new CameraAccessFailure(e);
        }
    }
}
