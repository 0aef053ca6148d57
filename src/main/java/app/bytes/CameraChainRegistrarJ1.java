/*
 * Single ObjectEncoder instance whose encode always throws; its static block builds one ChainLink
 * chain.
 */
package app.bytes;

import com.meizu.cloud.pushsdk.handler.e_2;

import compat.StringBuilderCompat;

import com.google.firebase.encoders.ObjectEncoder;

public final class CameraChainRegistrarJ1 implements ObjectEncoder {
    public static final CameraChainRegistrarJ1 INSTANCE = new CameraChainRegistrarJ1();

    static {
        Class clazz = ChainLink.class;
        // ChainStep(1) is wrapped by g six times, with j 2 to 6 between them; u takes the outer
        // result.
        e_2.u(e_2.g(clazz, e_2.j(e_2.g(clazz, e_2.j(e_2.g(clazz, e_2.j(e_2.g(clazz, e_2.j(e_2.g(clazz, e_2.j(e_2.g(clazz, new ChainStep(1)), 2)), 3)), 4)), 5)), 6)));
    }

    @Override
    public final void encode(Object obj, Object obj2) {
        throw StringBuilderCompat.exceptionFor(obj);
    }
}
