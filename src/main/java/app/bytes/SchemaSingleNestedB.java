/*
 * Like SchemaSingleNested, it builds one FieldTag level with value 1 at class initialization, and
 * its shared encoder's encode never returns normally.
 */
package app.bytes;

import com.meizu.cloud.pushsdk.handler.e_2;

public final class SchemaSingleNestedB implements encoding.ObjectEncoder {
    public static final SchemaSingleNestedB INSTANCE =
            new SchemaSingleNestedB();

    static {
        e_2.u(e_2.g(FieldTag.class, new FieldTagValue(1)));
    }

    // Always throws.
    @Override
    public final void encode(Object object, Object o) {
        throw errors.Failures.of(object);
    }
}
