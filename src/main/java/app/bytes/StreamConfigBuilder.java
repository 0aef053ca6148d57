/*
 * Builds two surface combinations, each pairing a PRIV stream with a JPEG or JPEG_R stream.
 */
package app.bytes;

import androidx.camera.core.impl.SurfaceConfig.ConfigType;
import androidx.camera.core.impl.SurfaceConfig.ConfigSize;
import androidx.camera.core.impl.SurfaceConfig;
import androidx.camera.core.impl.SurfaceCombination;

import java.util.ArrayList;

public abstract class StreamConfigBuilder {

    /**
     * Returns [PRIV+JPEG, PRIV+JPEG_R] in that order; both use privSize for PRIV and jpegSize for
     * the second surface.
     */
    public static ArrayList buildStreamConfigs(ConfigSize privSize, ConfigSize jpegSize) {
        ArrayList list = new ArrayList();
        SurfaceConfig[] array = new SurfaceConfig[2];
        array[0] = SurfaceConfig.create(ConfigType.PRIV, privSize);
        array[1] = SurfaceConfig.create(ConfigType.JPEG, jpegSize);
        list.add(new SurfaceCombination(array));
        SurfaceConfig[] secondArray = new SurfaceConfig[2];
        secondArray[0] = SurfaceConfig.create(ConfigType.PRIV, privSize);
        // Only the format of the second surface differs from the first pair.
        secondArray[1] = SurfaceConfig.create(ConfigType.JPEG_R, jpegSize);
        SurfaceCombination secondSet = new SurfaceCombination(secondArray);
        list.add(secondSet);
        return list;
    }
}
