/*
 * ObjectEncoder singleton; encode always throws, and class loading runs a two-level ChainLink
 * chain.
 */
package app.bytes;

import com.meizu.cloud.pushsdk.handler.e_2;

import compat.StringBuilderCompat;

import com.google.firebase.encoders.ObjectEncoder;

public final class CameraChainRegistrarK3 implements ObjectEncoder {
    public static final CameraChainRegistrarK3 INSTANCE = new CameraChainRegistrarK3();

    static {
        // Sequence: g on ChainStep(1), j with 2, g again, then u.
        e_2.u(e_2.g(ChainLink.class, e_2.j(e_2.g(ChainLink.class, new ChainStep(1)), 2)));
    }

    @Override
    public final void encode(Object obj, Object obj2) {
        throw StringBuilderCompat.exceptionFor(obj);
    }
}
