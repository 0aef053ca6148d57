package app.camera;

import androidx.camera.camera2.internal.compat.CameraCharacteristicsCompat;

/** Stand-in for CameraX's camera2 camera info, as read here: its characteristics. */
public final class CameraInfoImpl {
    public final CameraCharacteristicsCompat characteristicsCompat;

    public CameraInfoImpl(CameraCharacteristicsCompat characteristicsCompat) {
        this.characteristicsCompat = characteristicsCompat;
    }
}
