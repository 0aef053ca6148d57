package app.bytes;

import com.meizu.cloud.pushsdk.handler.e_2;

public final class SchemaNestedFive implements encoding.ObjectEncoder {
    public static final SchemaNestedFive INSTANCE =
            new SchemaNestedFive();

    // Field tags are chained innermost first.
    static {
        Class<FieldTag> firstTagType = FieldTag.class;
        Class<FieldTag> secondTagType = FieldTag.class;
        // Unlike the other chains, the innermost value is 3, wrapped with 4 and then 5.
        e_2.u(e_2.g(FieldTag.class,
                e_2.j(e_2.g(secondTagType,
                e_2.j(e_2.g(firstTagType, new FieldTagValue(3)), 4)), 5)));
    }

    // Always throws.
    @Override
    public final void encode(Object object, Object o) {
        throw errors.Failures.of(object);
    }
}
