/*
 * Exposes one ObjectEncoder instance; its class initializer performs a twelve-deep ChainLink call
 * chain, and encode always throws.
 */
package app.bytes;

import com.meizu.cloud.pushsdk.handler.e_2;

import compat.StringBuilderCompat;

import com.google.firebase.encoders.ObjectEncoder;

public final class CameraChainRegistrarJ3 implements ObjectEncoder {
    public static final CameraChainRegistrarJ3 INSTANCE = new CameraChainRegistrarJ3();

    static {
        Class clazz = ChainLink.class;
        // Twelve g calls wrap ChainStep(1), with j 2 through 12 between them, before u receives
        // the result.
        e_2.u(e_2.g(clazz, e_2.j(e_2.g(clazz, e_2.j(e_2.g(clazz, e_2.j(e_2.g(clazz, e_2.j(e_2.g(clazz, e_2.j(e_2.g(clazz, e_2.j(e_2.g(clazz, e_2.j(e_2.g(clazz, e_2.j(e_2.g(clazz, e_2.j(e_2.g(clazz, e_2.j(e_2.g(clazz, e_2.j(e_2.g(clazz, new ChainStep(1)), 2)), 3)), 4)), 5)), 6)), 7)), 8)), 9)), 10)), 11)), 12)));
    }

    @Override
    public final void encode(Object obj, Object obj2) {
        // obj2 is never read; the thrown exception is built from obj alone.
        throw StringBuilderCompat.exceptionFor(obj);
    }
}
