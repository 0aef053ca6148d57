/*
 * Encoder that refuses every object: encode never returns normally and throws the error from
 * EncodeErrors.notEncodable. When the class is initialized, one e_2 call chain built from
 * ProtoTagImpl(1) runs.
 */
package app.bytes;

import com.meizu.cloud.pushsdk.handler.e_2;
import com.google.firebase.encoders.ObjectEncoder;
import support.EncodeErrors;

public final class EmptySchemaEncoder implements ObjectEncoder {
    public static final EmptySchemaEncoder INSTANCE = new EmptySchemaEncoder();

    static {
        e_2.u(e_2.g(ProtoTag.class, new ProtoTagImpl(1)));
    }

    @Override
    public final void encode(Object obj, Object obj2) {
        throw EncodeErrors.notEncodable(obj);
    }
}
