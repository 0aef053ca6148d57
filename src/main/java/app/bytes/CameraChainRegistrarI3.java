/*
 * Shared ObjectEncoder singleton whose encode always throws; loading the class runs one nested
 * ChainLink call chain.
 */
package app.bytes;

import com.meizu.cloud.pushsdk.handler.e_2;

import compat.StringBuilderCompat;

import com.google.firebase.encoders.ObjectEncoder;

public final class CameraChainRegistrarI3 implements ObjectEncoder {
    public static final CameraChainRegistrarI3 INSTANCE = new CameraChainRegistrarI3();

    static {
        Class clazz = ChainLink.class;
        // Evaluated innermost first: ChainStep(1) passes through g, then j with 2 through 7, each
        // followed by g, and u takes the outermost result.
        e_2.u(e_2.g(clazz, e_2.j(e_2.g(clazz, e_2.j(e_2.g(clazz, e_2.j(e_2.g(clazz, e_2.j(e_2.g(clazz, e_2.j(e_2.g(clazz, e_2.j(e_2.g(clazz, new ChainStep(1)), 2)), 3)), 4)), 5)), 6)), 7)));
    }

    @Override
    public final void encode(Object obj, Object obj2) {
        throw StringBuilderCompat.exceptionFor(obj);
    }
}
