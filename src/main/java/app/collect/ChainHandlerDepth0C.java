/*
 * Singleton encoder that runs a single e_2 call chain during class initialization. Its encode
 * always throws instead of writing anything.
 */
package app.collect;

import com.meizu.cloud.pushsdk.handler.e_2;
import encoding.TypeEncoder;
import util.StringBuilderCompat;

public final class ChainHandlerDepth0C implements TypeEncoder {
    public static final ChainHandlerDepth0C INSTANCE = new ChainHandlerDepth0C();

    // Builds the field descriptor; the result is not kept.
    static {
        e_2.u(e_2.h(FieldTag.class, new FieldTagImpl(1)));
    }

    @Override
    public final void encode(Object obj, Object ctx) {
        // There is no return path: obj is only handed to StringBuilderCompat.unsupported and the
        // result is thrown.
        throw StringBuilderCompat.unsupported(obj);
    }
}
