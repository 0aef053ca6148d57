package camerainternal;

import java.util.Arrays;
import java.util.List;

/** Stand-in for CameraX's surface combination: streams that may be configured together. */
public final class StreamSpecSet {
    public final List<StreamSpec> specs;

    public StreamSpecSet(StreamSpec[] specs) {
        this.specs = Arrays.asList(specs);
    }
}
