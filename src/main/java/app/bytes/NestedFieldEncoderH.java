/*
 * Singleton ObjectEncoder that writes nothing: encode throws what StringBuilderCompat.unsupported
 * returns for the object, so it never completes normally.
 */
package app.bytes;

import com.meizu.cloud.pushsdk.handler.e_2;
import com.google.firebase.encoders.ObjectEncoder;
import support.StringBuilderCompat;

public final class NestedFieldEncoderH implements ObjectEncoder {
    public static final NestedFieldEncoderH INSTANCE = new NestedFieldEncoderH();

    static {
        Class<ModelRequest> cls = ModelRequest.class;
        // Runs once at class initialization, with FieldAnnotation(1) innermost and the values 2
        // through 5 added outward in order; the result is not kept.
        e_2.u(e_2.g(cls, e_2.j(e_2.g(cls, e_2.j(e_2.g(cls, e_2.j(e_2.g(cls, e_2.j(e_2.g(cls, new FieldAnnotation(1)), 2)), 3)), 4)), 5)));
    }

    @Override
    public final void encode(Object obj, Object context) {
        throw StringBuilderCompat.unsupported(obj);
    }
}
