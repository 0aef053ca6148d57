/*
 * Shared ObjectEncoder that always throws from encode; its static block builds a two-level
 * ChainLink chain.
 */
package app.bytes;

import com.meizu.cloud.pushsdk.handler.e_2;

import compat.StringBuilderCompat;

import com.google.firebase.encoders.ObjectEncoder;

public final class CameraChainRegistrarL3 implements ObjectEncoder {
    public static final CameraChainRegistrarL3 INSTANCE = new CameraChainRegistrarL3();

    static {
        // Sequence: g, j with 2, g, then u on the result.
        e_2.u(e_2.g(ChainLink.class, e_2.j(e_2.g(ChainLink.class, new ChainStep(1)), 2)));
    }

    @Override
    public final void encode(Object obj, Object obj2) {
        throw StringBuilderCompat.exceptionFor(obj);
    }
}
