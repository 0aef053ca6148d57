/*
 * ValueEncoder singleton; encode throws Errors.unexpected(obj) and never returns normally.
 */
package app.collect;

import com.meizu.cloud.pushsdk.handler.e_2;

import encoding.ValueEncoder;
import support.Errors;

public final class ThrowingAcceptorC5 implements ValueEncoder {
    public static final ThrowingAcceptorC5 INSTANCE = new ThrowingAcceptorC5();

    static {
        // Runs after INSTANCE is set: two e_2.h layers around CountedHandler(1), joined by e_2.k
        // with 2.
        e_2.u(e_2.h(TargetType.class, e_2.k(e_2.h(TargetType.class, new CountedHandler(1)), 2)));
    }

    public ThrowingAcceptorC5() {
    }

    @Override
    public final void encode(Object obj, Object obj2) {
        throw Errors.unexpected(obj);
    }

}
