/*
 * Singleton ObjectEncoder that writes nothing: encode throws what StringBuilderCompat.unsupported
 * returns for the object, so it never completes normally.
 */
package app.bytes;

import com.meizu.cloud.pushsdk.handler.e_2;
import com.google.firebase.encoders.ObjectEncoder;
import support.StringBuilderCompat;

public final class NestedFieldEncoderL implements ObjectEncoder {
    public static final NestedFieldEncoderL INSTANCE = new NestedFieldEncoderL();

    static {
        // Runs once at class initialization with FieldAnnotation(1); the result is not kept.
        e_2.u(e_2.g(ModelRequest.class, new FieldAnnotation(1)));
    }

    @Override
    public final void encode(Object obj, Object context) {
        throw StringBuilderCompat.unsupported(obj);
    }
}
