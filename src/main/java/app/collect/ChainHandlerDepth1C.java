/*
 * Singleton encoder that nests e_2 calls two deep, passing 1 inward and 2 outward, during class
 * initialization. Its encode always throws, so it never encodes a value.
 */
package app.collect;

import com.meizu.cloud.pushsdk.handler.e_2;
import encoding.TypeEncoder;
import util.StringBuilderCompat;

public final class ChainHandlerDepth1C implements TypeEncoder {
    public static final ChainHandlerDepth1C INSTANCE = new ChainHandlerDepth1C();

    // Builds the field descriptors; the result is not kept.
    static {
        e_2.u(e_2.h(FieldTag.class,
                e_2.k(e_2.h(FieldTag.class, new FieldTagImpl(1)), 2)));
    }

    @Override
    public final void encode(Object obj, Object ctx) {
        throw StringBuilderCompat.unsupported(obj);
    }
}
