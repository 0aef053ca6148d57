/*
 * Shared ObjectEncoder whose encode always throws; class loading runs one short ChainLink call.
 */
package app.bytes;

import com.meizu.cloud.pushsdk.handler.e_2;

import compat.StringBuilderCompat;

import com.google.firebase.encoders.ObjectEncoder;

public final class CameraChainRegistrarK2 implements ObjectEncoder {
    public static final CameraChainRegistrarK2 INSTANCE = new CameraChainRegistrarK2();

    static {
        // Only one g call: ChainStep(1) goes straight through g to u.
        e_2.u(e_2.g(ChainLink.class, new ChainStep(1)));
    }

    @Override
    public final void encode(Object obj, Object obj2) {
        throw StringBuilderCompat.exceptionFor(obj);
    }
}
