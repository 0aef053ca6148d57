/*
 * Holds one ObjectEncoder; its encode throws, and its initializer builds a five-level ChainLink
 * call chain.
 */
package app.bytes;

import com.meizu.cloud.pushsdk.handler.e_2;

import compat.StringBuilderCompat;

import com.google.firebase.encoders.ObjectEncoder;

public final class CameraChainRegistrarM3 implements ObjectEncoder {
    public static final CameraChainRegistrarM3 INSTANCE = new CameraChainRegistrarM3();

    static {
        Class clazz = ChainLink.class;
        // From ChainStep(1): g, then j 2 to 5, each followed by g, then u.
        e_2.u(e_2.g(clazz, e_2.j(e_2.g(clazz, e_2.j(e_2.g(clazz, e_2.j(e_2.g(clazz, e_2.j(e_2.g(clazz, new ChainStep(1)), 2)), 3)), 4)), 5)));
    }

    @Override
    public final void encode(Object obj, Object obj2) {
        throw StringBuilderCompat.exceptionFor(obj);
    }
}
