package app.bytes;

import com.meizu.cloud.pushsdk.handler.e_2;

public final class SchemaNestedThreeB implements encoding.ObjectEncoder {
    public static final SchemaNestedThreeB INSTANCE =
            new SchemaNestedThreeB();

    // Field tags are chained innermost first.
    static {
        Class<FieldTag> firstTagType = FieldTag.class;
        Class<FieldTag> secondTagType = FieldTag.class;
        // Values run from 1 innermost to 3 outward.
        e_2.u(e_2.g(FieldTag.class,
                e_2.j(e_2.g(secondTagType,
                e_2.j(e_2.g(firstTagType, new FieldTagValue(1)), 2)), 3)));
    }

    // Always throws.
    @Override
    public final void encode(Object object, Object o) {
        throw errors.Failures.of(object);
    }
}
