package app.bytes;

import com.meizu.cloud.pushsdk.handler.e_2;

public final class SchemaNestedThreeC implements encoding.ObjectEncoder {
    public static final SchemaNestedThreeC INSTANCE =
            new SchemaNestedThreeC();

    // Field tags are chained innermost first.
    static {
        Class<FieldTag> firstTagType = FieldTag.class;
        Class<FieldTag> secondTagType = FieldTag.class;
        // Same chain as SchemaNestedThreeB, values 1, 2, 3 innermost first.
        e_2.u(e_2.g(FieldTag.class,
                e_2.j(e_2.g(secondTagType,
                e_2.j(e_2.g(firstTagType, new FieldTagValue(1)), 2)), 3)));
    }

    // Always throws.
    @Override
    public final void encode(Object object, Object o) {
        // The second argument is never read.
        throw errors.Failures.of(object);
    }
}
