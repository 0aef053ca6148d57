package camerabackend;

import android.hardware.camera2.CameraCharacteristics;
import cameraaccess.CameraAccessFailure;
import cameraaccess.CameraManagerWrapper;
import cameracore.CameraError;
import camerainternal.CameraIdInfo;

/** Stand-in for CameraX's camera factory: its camera manager and the camera info for an id. */
public final class CameraFactory {
    public final CameraManagerWrapper request;

    public CameraFactory(CameraManagerWrapper request) {
        this.request = request;
    }

    public CameraIdInfo resolveId(String cameraId) throws CameraError {
        try {
            return new CameraIdInfo(cameraId, request.getCharacteristics(cameraId).get(CameraCharacteristics.LENS_FACING));
        } catch (CameraAccessFailure e) {
            throw new CameraError(e);
        }
    }
}
