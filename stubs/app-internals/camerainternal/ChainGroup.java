package camerainternal;

import java.util.ArrayList;

/** Stand-in for CameraX's combined capture callback: its child callbacks in order. */
public class ChainGroup extends ChainNode {
    public final ArrayList children = new ArrayList();
}
