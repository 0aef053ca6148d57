/*
 * Singleton encoder that builds a four-level e_2 chain when the class loads, passing 1, 2, 3 and 4
 * from the innermost call outward. Its encode rejects every input by throwing.
 */
package app.collect;

import com.meizu.cloud.pushsdk.handler.e_2;
import encoding.TypeEncoder;
import util.StringBuilderCompat;

public final class ChainHandlerDepth3B implements TypeEncoder {
    public static final ChainHandlerDepth3B INSTANCE = new ChainHandlerDepth3B();

    // Builds the field descriptors; the result is not kept.
    static {
        e_2.u(e_2.h(FieldTag.class,
                e_2.k(e_2.h(FieldTag.class,
                e_2.k(e_2.h(FieldTag.class,
                e_2.k(e_2.h(FieldTag.class, new FieldTagImpl(1)), 2)), 3)), 4)));
    }

    @Override
    public final void encode(Object obj, Object ctx) {
        // No normal return.
        throw StringBuilderCompat.unsupported(obj);
    }
}
