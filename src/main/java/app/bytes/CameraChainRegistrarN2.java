/*
 * Shared ObjectEncoder with an always-throwing encode; loading it runs a two-level ChainLink
 * chain.
 */
package app.bytes;

import com.meizu.cloud.pushsdk.handler.e_2;

import compat.StringBuilderCompat;

import com.google.firebase.encoders.ObjectEncoder;

public final class CameraChainRegistrarN2 implements ObjectEncoder {
    public static final CameraChainRegistrarN2 INSTANCE = new CameraChainRegistrarN2();

    static {
        Class clazz = ChainLink.class;
        // g on ChainStep(1), j with 2, g again, and u receives the outer result.
        e_2.u(e_2.g(clazz, e_2.j(e_2.g(clazz, new ChainStep(1)), 2)));
    }

    @Override
    public final void encode(Object obj, Object obj2) {
        throw StringBuilderCompat.exceptionFor(obj);
    }
}
