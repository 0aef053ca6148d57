/*
 * Runs a two-level FieldTag chain once, at class initialization, and discards its result. It also
 * exposes one shared encoder instance whose encode never returns normally.
 */
package app.bytes;

import com.meizu.cloud.pushsdk.handler.e_2;

public final class CameraChainRegistrarC2 implements encoding.ObjectEncoder {
    public static final CameraChainRegistrarC2 INSTANCE =
            new CameraChainRegistrarC2();

    // Field tags are chained innermost first.
    static {
        Class<FieldTag> firstTagType = FieldTag.class;
        e_2.u(e_2.g(FieldTag.class,
                e_2.j(e_2.g(firstTagType, new FieldTagValue(1)), 2)));
    }

    // Always throws.
    @Override
    public final void encode(Object object, Object o) {
        throw errors.Failures.of(object);
    }
}
