package camerabackend;

import camerainternal.ChainNode;

/** Stand-in for CameraX's callback adapter that carries a platform capture callback. */
public class CameraNode extends ChainNode {
    public final Object source;

    public CameraNode(Object source) {
        this.source = source;
    }
}
