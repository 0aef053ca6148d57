package app.bytes;

import com.meizu.cloud.pushsdk.handler.e_2;

import compat.StringBuilderCompat;

import q4.d_2;

public final class CameraChainRegistrarL3 implements d_2 {
    public static final CameraChainRegistrarL3 INSTANCE = new CameraChainRegistrarL3();

    static {
        // Two levels: ChainStep(1) inside and step 2 outside.
        e_2.u(e_2.g(ChainLink.class, e_2.j(e_2.g(ChainLink.class, new ChainStep(1)), 2)));
    }

    /**
     * Never returns normally; obj2 is ignored.
     */
    @Override
    public final void a(Object obj, Object obj2) {
        throw StringBuilderCompat.exceptionFor(obj);
    }
}
