/*
 * Encoder that refuses every object through EncodeErrors.notEncodable. When the class is
 * initialized, it runs e_2 calls that start from ProtoTagImpl(1) and wrap it with e_2.j using 2, 3
 * and 4 in turn, each followed by e_2.g.
 */
package app.bytes;

import com.meizu.cloud.pushsdk.handler.e_2;
import com.google.firebase.encoders.ObjectEncoder;
import support.EncodeErrors;

public final class ThreeFieldSchemaEncoderB implements ObjectEncoder {
    public static final ThreeFieldSchemaEncoderB INSTANCE = new ThreeFieldSchemaEncoderB();

    static {
        e_2.u(e_2.g(ProtoTag.class,
                e_2.j(e_2.g(ProtoTag.class,
                e_2.j(e_2.g(ProtoTag.class,
                e_2.j(e_2.g(ProtoTag.class, new ProtoTagImpl(1)), 2)), 3)), 4)));
    }

    @Override
    public final void encode(Object obj, Object obj2) {
        throw EncodeErrors.notEncodable(obj);
    }
}
