/*
 * Turns a list of camera id strings into the ids to use. With a LensSelector, one of ids "0" and
 * "1" may be dropped based on lens facing, and the rest are resolved and filtered; without one,
 * the list is copied unchanged. Camera access failures surface as InitializationException.
 */
package app.bytes;

import android.hardware.camera2.CameraCharacteristics;

import cameraaccess.CameraAccessFailure;
import cameraaccess.CameraManagerWrapper;
import camerabackend.CameraFactory;
import androidx.camera.core.InitializationException;
import cameracore.CameraError;
import cameracore.LensSelector;
import camerainternal.CameraIdInfo;

import java.util.ArrayList;
import java.util.Iterator;

public abstract class CameraIdSelector {

    // Returns the id among "0" and "1" that can be left out for the given lens facing, or null.
    public static String selectLensCamera(CameraManagerWrapper manager, Integer lensFacing, ArrayList cameraIds) throws CameraAccessFailure {
        // Applies only when a facing is given and both "0" and "1" are listed; otherwise null
        // means every id is kept.
        if (lensFacing != null && cameraIds.contains("0") && cameraIds.contains("1")) {
            if (lensFacing.intValue() == 1) {
                // In camera2, 1 is LENS_FACING_BACK and 0 is LENS_FACING_FRONT, so asking for back
                // when camera "0" already faces back yields "1" to drop.
                if (((Integer) manager.getCharacteristics("0").get(CameraCharacteristics.LENS_FACING)).intValue() == 1) {
                    return "1";
                }
            } else if (lensFacing.intValue() == 0
                    && ((Integer) manager.getCharacteristics("1").get(CameraCharacteristics.LENS_FACING)).intValue() == 0) {
                // Mirror case: front is requested and camera "1" faces front, so "0" is dropped.
                return "0";
            }
        }
        return null;
    }

    public static ArrayList resolveCameraIds(CameraFactory factory, LensSelector selector, ArrayList cameraIds) throws InitializationException {
        try {
            ArrayList result = new ArrayList();
            if (selector != null) {
                String skippedId = null;
                // An IllegalStateException here means no id is skipped; a CameraAccessFailure still
                // reaches the outer catch and is wrapped.
                try {
                    skippedId = selectLensCamera(factory.request, selector.getLensFacing(), cameraIds);
                } catch (IllegalStateException ignored) {
                }
                ArrayList candidates = new ArrayList();
                for (Object id : cameraIds) {
                    String cameraId = (String) id;
                    // A null skippedId never equals an id, so in that case every id is resolved.
                    if (!cameraId.equals(skippedId)) {
                        candidates.add(factory.resolveId(cameraId));
                    }
                }
                // The selector narrows the resolved candidates, and each remaining CameraIdInfo's
                // get() value is collected in the order filter returns.
                Iterator filtered = selector.filter(candidates).iterator();
                while (filtered.hasNext()) {
                    result.add(((CameraIdInfo) filtered.next()).get());
                }
            } else {
                Iterator ids = cameraIds.iterator();
                while (ids.hasNext()) {
                    result.add(ids.next());
                }
            }
            return result;
        } catch (CameraAccessFailure accessFailure) {
            throw new InitializationException(new CameraError(accessFailure));
        } catch (CameraError cameraError) {
          throw new InitializationException(cameraError);
        }
    }
}
