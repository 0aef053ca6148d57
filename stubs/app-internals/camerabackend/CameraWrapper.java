package camerabackend;

import camerainternal.ChainNode;

/** Stand-in for CameraX's platform-callback wrapper around one of its own callbacks. */
public final class CameraWrapper {
    public final ChainNode node;

    public CameraWrapper(ChainNode node) {
        this.node = node;
    }
}
