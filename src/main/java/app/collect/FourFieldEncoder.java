/*
 * Shared ObjectEncoder INSTANCE whose static block nests e_2 calls over Protobuf.class, from
 * ProtobufTag(1) through the numbers 2 to 5. encode writes nothing and throws what Failures.of
 * returns.
 */
package app.collect;

import com.meizu.cloud.pushsdk.handler.e_2;
import com.google.firebase.encoders.ObjectEncoder;
import support.Failures;

public final class FourFieldEncoder implements ObjectEncoder {
  public static final FourFieldEncoder INSTANCE = new FourFieldEncoder();

  static {
    e_2.u(e_2.h(Protobuf.class,
        e_2.k(e_2.h(Protobuf.class,
        e_2.k(e_2.h(Protobuf.class,
        e_2.k(e_2.h(Protobuf.class,
        e_2.k(e_2.h(Protobuf.class, new ProtobufTag(1)), 2)), 3)), 4)), 5)));
  }

  @Override
  public void encode(Object o, Object ctx) {
    throw Failures.of(o);
  }
}
