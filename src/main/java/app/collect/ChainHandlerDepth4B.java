/*
 * Singleton encoder whose static block nests e_2 calls five levels deep, passing 1, 2, 4, 5 and 6
 * from inner to outer, once at class initialization. Its encode throws for every object.
 */
package app.collect;

import com.meizu.cloud.pushsdk.handler.e_2;
import encoding.TypeEncoder;
import util.StringBuilderCompat;

public final class ChainHandlerDepth4B implements TypeEncoder {
    public static final ChainHandlerDepth4B INSTANCE = new ChainHandlerDepth4B();

    // Builds the field descriptors; the result is not kept.
    static {
        e_2.u(e_2.h(FieldTag.class,
                e_2.k(e_2.h(FieldTag.class,
                e_2.k(e_2.h(FieldTag.class,
                e_2.k(e_2.h(FieldTag.class,
                e_2.k(e_2.h(FieldTag.class, new FieldTagImpl(1)), 2)), 4)), 5)), 6)));
    }

    @Override
    public final void encode(Object obj, Object ctx) {
        // Never completes normally.
        throw StringBuilderCompat.unsupported(obj);
    }
}
