package camerabackend;

import android.hardware.camera2.CameraCharacteristics;
import cameraaccess.ModelException;
import cameraaccess.ModelRequest;
import cameracore.CameraError;
import camerainternal.StreamItem;

/** Stand-in for CameraX's camera factory: its camera manager and the camera info for an id. */
public final class ResolverContext {
    public final ModelRequest request;

    public ResolverContext(ModelRequest request) {
        this.request = request;
    }

    public StreamItem resolveId(String cameraId) throws CameraError {
        try {
            return new StreamItem(cameraId, request.getCharacteristics(cameraId).get(CameraCharacteristics.LENS_FACING));
        } catch (ModelException e) {
            throw new CameraError(e);
        }
    }
}
