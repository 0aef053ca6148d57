package app.bytes;

import camerainternal.ImageFormat;
import camerainternal.ImageSize;
import camerainternal.StreamSpec;
import camerainternal.StreamSpecSet;

import java.util.ArrayList;

public abstract class StreamConfigBuilder {

    /**
     * Two combinations, each with PRIV at privSize: the first adds JPEG and the second JPEG_R,
     * both at jpegSize. The list keeps that order.
     */
    public static ArrayList buildStreamConfigs(ImageSize privSize, ImageSize jpegSize) {
        ArrayList list = new ArrayList();
        StreamSpec[] array = new StreamSpec[2];
        array[0] = StreamSpec.of(ImageFormat.PRIV, privSize);
        array[1] = StreamSpec.of(ImageFormat.JPEG, jpegSize);
        list.add(new StreamSpecSet(array));
        StreamSpec[] secondArray = new StreamSpec[2];
        secondArray[0] = StreamSpec.of(ImageFormat.PRIV, privSize);
        secondArray[1] = StreamSpec.of(ImageFormat.JPEG_R, jpegSize);
        StreamSpecSet secondSet = new StreamSpecSet(secondArray);
        list.add(secondSet);
        return list;
    }
}
