/*
 * Runs an eleven-level FieldTag chain once during class initialization and exposes a single shared
 * encoder instance. The static block runs on the first read of INSTANCE or other first use of the
 * class, and the outermost result is discarded. encode ignores its second argument and never
 * returns normally.
 */
package app.bytes;

import com.meizu.cloud.pushsdk.handler.e_2;

public final class SchemaNestedEleven implements encoding.ObjectEncoder {
    public static final SchemaNestedEleven INSTANCE =
            new SchemaNestedEleven();

    // Field tags are chained innermost first.
    static {
        // All ten locals hold the same class object, FieldTag.class, so every level of the chain
        // is built on one type.
        Class<FieldTag> firstTagType = FieldTag.class;
        Class<FieldTag> secondTagType = FieldTag.class;
        Class<FieldTag> thirdTagType = FieldTag.class;
        Class<FieldTag> fourthTagType = FieldTag.class;
        Class<FieldTag> fifthTagType = FieldTag.class;
        Class<FieldTag> sixthTagType = FieldTag.class;
        Class<FieldTag> seventhTagType = FieldTag.class;
        Class<FieldTag> eighthTagType = FieldTag.class;
        Class<FieldTag> ninthTagType = FieldTag.class;
        Class<FieldTag> tenthTagType = FieldTag.class;
        // Values run from 1 at the innermost tag to 11 at the outermost, one per wrapping call.
        e_2.u(e_2.g(FieldTag.class,
                e_2.j(e_2.g(tenthTagType,
                e_2.j(e_2.g(ninthTagType,
                e_2.j(e_2.g(eighthTagType,
                e_2.j(e_2.g(seventhTagType,
                e_2.j(e_2.g(sixthTagType,
                e_2.j(e_2.g(fifthTagType,
                e_2.j(e_2.g(fourthTagType,
                e_2.j(e_2.g(thirdTagType,
                e_2.j(e_2.g(secondTagType,
                e_2.j(e_2.g(firstTagType, new FieldTagValue(1)), 2)), 3)), 4)),
                5)), 6)), 7)), 8)), 9)), 10)), 11)));
    }

    // Always throws.
    @Override
    public final void encode(Object object, Object o) {
        // The thrown value comes from Failures.of, which is given only the first argument.
        throw errors.Failures.of(object);
    }
}
