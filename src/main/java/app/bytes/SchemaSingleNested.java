/*
 * Runs a single-level FieldTag chain with value 1 at class initialization and shares one encoder
 * whose encode never returns normally.
 */
package app.bytes;

import com.meizu.cloud.pushsdk.handler.e_2;

public final class SchemaSingleNested implements encoding.ObjectEncoder {
    public static final SchemaSingleNested INSTANCE =
            new SchemaSingleNested();

    static {
        e_2.u(e_2.g(FieldTag.class, new FieldTagValue(1)));
    }

    // Always throws.
    @Override
    public final void encode(Object object, Object o) {
        throw errors.Failures.of(object);
    }
}
