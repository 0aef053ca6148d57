/*
 * Singleton ObjectEncoder that writes nothing: encode throws what StringBuilderCompat.unsupported
 * returns for the object, so it never completes normally.
 */
package app.bytes;

import com.meizu.cloud.pushsdk.handler.e_2;
import com.google.firebase.encoders.ObjectEncoder;
import support.StringBuilderCompat;

public final class NestedFieldEncoderE implements ObjectEncoder {
    public static final NestedFieldEncoderE INSTANCE = new NestedFieldEncoderE();

    static {
        Class<ModelRequest> cls = ModelRequest.class;
        // Runs once at class initialization, with FieldAnnotation(1) innermost and the values 2
        // and 3 added outward; the result is not kept.
        e_2.u(e_2.g(cls, e_2.j(e_2.g(cls, e_2.j(e_2.g(cls, new FieldAnnotation(1)), 2)), 3)));
    }

    @Override
    public final void encode(Object obj, Object context) {
        throw StringBuilderCompat.unsupported(obj);
    }
}
