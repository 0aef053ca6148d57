/*
 * Shared ObjectEncoder that never encodes; its static block runs a single g on ChainLink, then u.
 */
package app.bytes;

import com.meizu.cloud.pushsdk.handler.e_2;

import compat.StringBuilderCompat;

import com.google.firebase.encoders.ObjectEncoder;

public final class CameraChainRegistrarM2 implements ObjectEncoder {
    public static final CameraChainRegistrarM2 INSTANCE = new CameraChainRegistrarM2();

    static {
        // ChainStep(1) is the only starting value, and no j step applies.
        e_2.u(e_2.g(ChainLink.class, new ChainStep(1)));
    }

    @Override
    public final void encode(Object obj, Object obj2) {
        throw StringBuilderCompat.exceptionFor(obj);
    }
}
