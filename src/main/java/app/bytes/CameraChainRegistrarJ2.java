/*
 * ObjectEncoder singleton; static initialization runs a four-deep ChainLink call chain, and encode
 * throws unconditionally.
 */
package app.bytes;

import com.meizu.cloud.pushsdk.handler.e_2;

import compat.StringBuilderCompat;

import com.google.firebase.encoders.ObjectEncoder;

public final class CameraChainRegistrarJ2 implements ObjectEncoder {
    public static final CameraChainRegistrarJ2 INSTANCE = new CameraChainRegistrarJ2();

    static {
        Class clazz = ChainLink.class;
        // Four g calls on ChainLink.class alternate with j 2, 3 and 4, starting from ChainStep(1).
        e_2.u(e_2.g(clazz, e_2.j(e_2.g(clazz, e_2.j(e_2.g(clazz, e_2.j(e_2.g(clazz, new ChainStep(1)), 2)), 3)), 4)));
    }

    @Override
    public final void encode(Object obj, Object obj2) {
        throw StringBuilderCompat.exceptionFor(obj);
    }
}
