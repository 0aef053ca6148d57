package app.bytes;

import com.meizu.cloud.pushsdk.handler.e_2;

import compat.StringBuilderCompat;

import q4.d_2;

public final class CameraChainRegistrarK2 implements d_2 {
    public static final CameraChainRegistrarK2 INSTANCE = new CameraChainRegistrarK2();

    static {
        // Single level: only ChainStep(1), with no numbered outer steps.
        e_2.u(e_2.g(ChainLink.class, new ChainStep(1)));
    }

    /**
     * Always throws; obj2 unused.
     */
    @Override
    public final void a(Object obj, Object obj2) {
        throw StringBuilderCompat.exceptionFor(obj);
    }
}
