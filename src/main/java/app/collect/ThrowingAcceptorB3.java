/*
 * ValueEncoder singleton whose encode never returns normally; it throws what Errors.unexpected
 * gives for the first argument.
 */
package app.collect;

import com.meizu.cloud.pushsdk.handler.e_2;

import encoding.ValueEncoder;
import support.Errors;

public final class ThrowingAcceptorB3 implements ValueEncoder {
    public static final ThrowingAcceptorB3 INSTANCE = new ThrowingAcceptorB3();

    static {
        // Runs once, after INSTANCE exists: nine e_2.h layers on TargetType.class around
        // CountedHandler(1), each layer past the first wrapped by e_2.k with counts 2 up to 9.
        e_2.u(e_2.h(TargetType.class, e_2.k(e_2.h(TargetType.class, e_2.k(e_2.h(TargetType.class, e_2.k(e_2.h(TargetType.class, e_2.k(e_2.h(TargetType.class, e_2.k(e_2.h(TargetType.class, e_2.k(e_2.h(TargetType.class, e_2.k(e_2.h(TargetType.class, e_2.k(e_2.h(TargetType.class, new CountedHandler(1)), 2)), 3)), 4)), 5)), 6)), 7)), 8)), 9)));
    }

    public ThrowingAcceptorB3() {
    }

    @Override
    public final void encode(Object obj, Object obj2) {
        throw Errors.unexpected(obj);
    }

}
