/*
 * Runs a four-level FieldTag chain once, when the class is first initialized, and offers one
 * shared encoder whose encode never returns normally.
 */
package app.bytes;

import com.meizu.cloud.pushsdk.handler.e_2;

public final class CameraChainRegistrarE0 implements encoding.ObjectEncoder {
    public static final CameraChainRegistrarE0 INSTANCE =
            new CameraChainRegistrarE0();

    // Field tags are chained innermost first.
    static {
        Class<FieldTag> firstTagType = FieldTag.class;
        Class<FieldTag> secondTagType = FieldTag.class;
        Class<FieldTag> thirdTagType = FieldTag.class;
        // The innermost FieldTagValue(1) is wrapped by 2, 3 and 4 in turn, and every level passes
        // the same FieldTag.class object.
        e_2.u(e_2.g(FieldTag.class,
                e_2.j(e_2.g(thirdTagType,
                e_2.j(e_2.g(secondTagType,
                e_2.j(e_2.g(firstTagType, new FieldTagValue(1)), 2)), 3)), 4)));
    }

    // Always throws.
    @Override
    public final void encode(Object object, Object o) {
        throw errors.Failures.of(object);
    }
}
