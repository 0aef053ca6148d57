/*
 * Runs a six-level FieldTag chain once when the class initializes and shares one encoder whose
 * encode never returns normally.
 */
package app.bytes;

import com.meizu.cloud.pushsdk.handler.e_2;

public final class SchemaNestedSix implements encoding.ObjectEncoder {
    public static final SchemaNestedSix INSTANCE =
            new SchemaNestedSix();

    // Field tags are chained innermost first.
    static {
        Class<FieldTag> firstTagType = FieldTag.class;
        Class<FieldTag> secondTagType = FieldTag.class;
        Class<FieldTag> thirdTagType = FieldTag.class;
        Class<FieldTag> fourthTagType = FieldTag.class;
        Class<FieldTag> fifthTagType = FieldTag.class;
        // FieldTagValue(1) is innermost, the integers 2 through 6 wrap it outward one per level,
        // and the final result is dropped.
        e_2.u(e_2.g(FieldTag.class,
                e_2.j(e_2.g(fifthTagType,
                e_2.j(e_2.g(fourthTagType,
                e_2.j(e_2.g(thirdTagType,
                e_2.j(e_2.g(secondTagType,
                e_2.j(e_2.g(firstTagType, new FieldTagValue(1)), 2)), 3)), 4)),
                5)), 6)));
    }

    // Always throws.
    @Override
    public final void encode(Object object, Object o) {
        // Only the first argument reaches Failures.of.
        throw errors.Failures.of(object);
    }
}
