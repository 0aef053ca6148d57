package app.bytes;

import com.meizu.cloud.pushsdk.handler.e_2;

import compat.StringBuilderCompat;

import q4.d_2;

public final class CameraChainRegistrarM1 implements d_2 {
    public static final CameraChainRegistrarM1 INSTANCE = new CameraChainRegistrarM1();

    static {
        // Single level: only ChainStep(1) and no numbered steps.
        e_2.u(e_2.g(ChainLink.class, new ChainStep(1)));
    }

    /**
     * Never returns normally; obj2 unused.
     */
    @Override
    public final void a(Object obj, Object obj2) {
        throw StringBuilderCompat.exceptionFor(obj);
    }
}
