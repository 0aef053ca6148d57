/*
 * Single ObjectEncoder instance; encode always throws, and the static block builds a seven-level
 * ChainLink chain.
 */
package app.bytes;

import com.meizu.cloud.pushsdk.handler.e_2;

import compat.StringBuilderCompat;

import com.google.firebase.encoders.ObjectEncoder;

public final class CameraChainRegistrarL1 implements ObjectEncoder {
    public static final CameraChainRegistrarL1 INSTANCE = new CameraChainRegistrarL1();

    static {
        Class clazz = ChainLink.class;
        // Innermost first: g on ChainStep(1), then j 2 to 7, each followed by g, ending in u.
        e_2.u(e_2.g(clazz, e_2.j(e_2.g(clazz, e_2.j(e_2.g(clazz, e_2.j(e_2.g(clazz, e_2.j(e_2.g(clazz, e_2.j(e_2.g(clazz, e_2.j(e_2.g(clazz, new ChainStep(1)), 2)), 3)), 4)), 5)), 6)), 7)));
    }

    @Override
    public final void encode(Object obj, Object obj2) {
        throw StringBuilderCompat.exceptionFor(obj);
    }
}
