/*
 * One ObjectEncoder instance whose encode throws; initializing the class runs a five-level
 * ChainLink chain into u.
 */
package app.bytes;

import com.meizu.cloud.pushsdk.handler.e_2;

import compat.StringBuilderCompat;

import com.google.firebase.encoders.ObjectEncoder;

public final class CameraChainRegistrarM0 implements ObjectEncoder {
    public static final CameraChainRegistrarM0 INSTANCE = new CameraChainRegistrarM0();

    static {
        Class clazz = ChainLink.class;
        // Innermost first, five g calls wrap ChainStep(1), alternating with j 2 through 5.
        e_2.u(e_2.g(clazz, e_2.j(e_2.g(clazz, e_2.j(e_2.g(clazz, e_2.j(e_2.g(clazz, e_2.j(e_2.g(clazz, new ChainStep(1)), 2)), 3)), 4)), 5)));
    }

    @Override
    public final void encode(Object obj, Object obj2) {
        throw StringBuilderCompat.exceptionFor(obj);
    }
}
