/*
 * ValueEncoder singleton; encode throws Errors.unexpected(obj) and never returns normally.
 */
package app.collect;

import com.meizu.cloud.pushsdk.handler.e_2;

import encoding.ValueEncoder;
import support.Errors;

public final class ThrowingAcceptorD4 implements ValueEncoder {
    public static final ThrowingAcceptorD4 INSTANCE = new ThrowingAcceptorD4();

    static {
        // Runs after INSTANCE is set: a single e_2.h on TargetType.class and CountedHandler(1),
        // passed to e_2.u.
        e_2.u(e_2.h(TargetType.class, new CountedHandler(1)));
    }

    public ThrowingAcceptorD4() {
    }

    @Override
    public final void encode(Object obj, Object obj2) {
        throw Errors.unexpected(obj);
    }

}
