/*
 * Runs a seven-level FieldTag chain once at class initialization and exposes one shared encoder
 * instance, discarding the chain's final result. Its encode ignores the second argument and never
 * returns normally.
 */
package app.bytes;

import com.meizu.cloud.pushsdk.handler.e_2;

public final class SchemaNestedSevenB implements encoding.ObjectEncoder {
    /**
     * This is created before the static block runs, because static initializers execute in source
     * order.
     */
    public static final SchemaNestedSevenB INSTANCE =
            new SchemaNestedSevenB();

    // Field tags are chained innermost first.
    static {
        // The six locals and the outermost literal all refer to FieldTag.class, so all seven
        // levels share one type.
        Class<FieldTag> firstTagType = FieldTag.class;
        Class<FieldTag> secondTagType = FieldTag.class;
        Class<FieldTag> thirdTagType = FieldTag.class;
        Class<FieldTag> fourthTagType = FieldTag.class;
        Class<FieldTag> fifthTagType = FieldTag.class;
        Class<FieldTag> sixthTagType = FieldTag.class;
        // Values run from 1 innermost to 7 outward, the same chain ThetaParamsEncoder builds.
        e_2.u(e_2.g(FieldTag.class,
                e_2.j(e_2.g(sixthTagType,
                e_2.j(e_2.g(fifthTagType,
                e_2.j(e_2.g(fourthTagType,
                e_2.j(e_2.g(thirdTagType,
                e_2.j(e_2.g(secondTagType,
                e_2.j(e_2.g(firstTagType, new FieldTagValue(1)), 2)), 3)), 4)),
                5)), 6)), 7)));
    }

    // Always throws.
    @Override
    public final void encode(Object object, Object o) {
        throw errors.Failures.of(object);
    }
}
