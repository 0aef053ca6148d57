/*
 * Singleton ObjectEncoder that cannot encode: encode throws, and class initialization feeds a
 * three-level ChainLink chain to u.
 */
package app.bytes;

import com.meizu.cloud.pushsdk.handler.e_2;

import compat.StringBuilderCompat;

import com.google.firebase.encoders.ObjectEncoder;

public final class CameraChainRegistrarJ0 implements ObjectEncoder {
    public static final CameraChainRegistrarJ0 INSTANCE = new CameraChainRegistrarJ0();

    static {
        Class clazz = ChainLink.class;
        // Order of evaluation: g on ChainStep(1), j with 2, g, j with 3, g.
        e_2.u(e_2.g(clazz, e_2.j(e_2.g(clazz, e_2.j(e_2.g(clazz, new ChainStep(1)), 2)), 3)));
    }

    @Override
    public final void encode(Object obj, Object obj2) {
        throw StringBuilderCompat.exceptionFor(obj);
    }
}
