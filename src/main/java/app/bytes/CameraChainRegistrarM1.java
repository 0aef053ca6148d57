/*
 * ObjectEncoder singleton; encode always throws, and class loading sends one g result on ChainLink
 * to u.
 */
package app.bytes;

import com.meizu.cloud.pushsdk.handler.e_2;

import compat.StringBuilderCompat;

import com.google.firebase.encoders.ObjectEncoder;

public final class CameraChainRegistrarM1 implements ObjectEncoder {
    public static final CameraChainRegistrarM1 INSTANCE = new CameraChainRegistrarM1();

    static {
        e_2.u(e_2.g(ChainLink.class, new ChainStep(1)));
    }

    @Override
    public final void encode(Object obj, Object obj2) {
        // Only obj feeds exceptionFor; obj2 is unused.
        throw StringBuilderCompat.exceptionFor(obj);
    }
}
