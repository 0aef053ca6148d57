/*
 * ValueEncoder singleton; encode throws Errors.unexpected(obj) and never returns normally.
 */
package app.collect;

import com.meizu.cloud.pushsdk.handler.e_2;

import encoding.ValueEncoder;
import support.Errors;

public final class ThrowingAcceptorB4 implements ValueEncoder {
    public static final ThrowingAcceptorB4 INSTANCE = new ThrowingAcceptorB4();

    static {
        // Runs once, after INSTANCE exists: three e_2.h layers on TargetType.class around
        // CountedHandler(1), with e_2.k taking 2 then 3.
        e_2.u(e_2.h(TargetType.class, e_2.k(e_2.h(TargetType.class, e_2.k(e_2.h(TargetType.class, new CountedHandler(1)), 2)), 3)));
    }

    public ThrowingAcceptorB4() {
    }

    @Override
    public final void encode(Object obj, Object obj2) {
        throw Errors.unexpected(obj);
    }

}
