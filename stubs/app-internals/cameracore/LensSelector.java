package cameracore;

import camerainternal.CameraIdInfo;
import java.util.ArrayList;
import java.util.List;

/** Stand-in for CameraX's camera selector: keeps the cameras with its lens facing. */
public final class LensSelector {
    private final Integer lensFacing;

    public LensSelector(Integer lensFacing) {
        this.lensFacing = lensFacing;
    }

    public Integer getLensFacing() {
        return lensFacing;
    }

    public List filter(List cameras) {
        ArrayList result = new ArrayList();
        for (Object camera : cameras) {
            if (lensFacing == null || lensFacing.equals(((CameraIdInfo) camera).lensFacing)) {
                result.add(camera);
            }
        }
        return result;
    }
}
