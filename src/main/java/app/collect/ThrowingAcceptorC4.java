/*
 * ValueEncoder singleton; encode throws Errors.unexpected(obj) and never returns normally.
 */
package app.collect;

import com.meizu.cloud.pushsdk.handler.e_2;

import encoding.ValueEncoder;
import support.Errors;

public final class ThrowingAcceptorC4 implements ValueEncoder {
    public static final ThrowingAcceptorC4 INSTANCE = new ThrowingAcceptorC4();

    static {
        // Runs once, after INSTANCE exists: four e_2.h layers on TargetType.class around
        // CountedHandler(1), with e_2.k taking 2, 3 and 4.
        e_2.u(e_2.h(TargetType.class, e_2.k(e_2.h(TargetType.class, e_2.k(e_2.h(TargetType.class, e_2.k(e_2.h(TargetType.class, new CountedHandler(1)), 2)), 3)), 4)));
    }

    public ThrowingAcceptorC4() {
    }

    @Override
    public final void encode(Object obj, Object obj2) {
        throw Errors.unexpected(obj);
    }

}
