package camerainternal;

import androidx.camera.core.impl.CameraCaptureCallback;

import java.util.ArrayList;

/** Stand-in for CameraX's combined capture callback: its child callbacks in order. */
public class ChainGroup extends CameraCaptureCallback {
    public final ArrayList children = new ArrayList();
}
