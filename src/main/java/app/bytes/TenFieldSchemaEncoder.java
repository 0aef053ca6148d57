/*
 * Encoder that refuses every object through EncodeErrors.notEncodable. When the class is
 * initialized, it runs a deeply nested chain of e_2 calls.
 */
package app.bytes;

import com.meizu.cloud.pushsdk.handler.e_2;
import com.google.firebase.encoders.ObjectEncoder;
import support.EncodeErrors;

public final class TenFieldSchemaEncoder implements ObjectEncoder {
    public static final TenFieldSchemaEncoder INSTANCE = new TenFieldSchemaEncoder();

    static {
        // From the innermost call outward, the map from e_2.g with ProtoTagImpl(1) is passed to
        // e_2.j with 2, and the result goes to e_2.g again. This repeats with 3 and so on up to
        // 11, so there are ten e_2.j calls and eleven e_2.g calls before e_2.u.
        e_2.u(e_2.g(ProtoTag.class,
                e_2.j(e_2.g(ProtoTag.class,
                e_2.j(e_2.g(ProtoTag.class,
                e_2.j(e_2.g(ProtoTag.class,
                e_2.j(e_2.g(ProtoTag.class,
                e_2.j(e_2.g(ProtoTag.class,
                e_2.j(e_2.g(ProtoTag.class,
                e_2.j(e_2.g(ProtoTag.class,
                e_2.j(e_2.g(ProtoTag.class,
                e_2.j(e_2.g(ProtoTag.class,
                e_2.j(e_2.g(ProtoTag.class, new ProtoTagImpl(1)), 2)), 3)), 4)),
                5)), 6)), 7)), 8)), 9)), 10)), 11)));
    }

    @Override
    public final void encode(Object obj, Object obj2) {
        throw EncodeErrors.notEncodable(obj);
    }
}
