/*
 * Shared ObjectEncoder INSTANCE whose static block nests e_2 calls over Protobuf.class, from
 * ProtobufTag(1) through the numbers 2 to 11. The block runs once, when the class is first loaded.
 * encode writes nothing and throws what Failures.of returns for the object.
 */
package app.collect;

import com.meizu.cloud.pushsdk.handler.e_2;
import com.google.firebase.encoders.ObjectEncoder;
import support.Failures;

public final class TenFieldEncoder implements ObjectEncoder {
  public static final TenFieldEncoder INSTANCE = new TenFieldEncoder();

  static {
    e_2.u(e_2.h(Protobuf.class,
        e_2.k(e_2.h(Protobuf.class,
        e_2.k(e_2.h(Protobuf.class,
        e_2.k(e_2.h(Protobuf.class,
        e_2.k(e_2.h(Protobuf.class,
        e_2.k(e_2.h(Protobuf.class,
        e_2.k(e_2.h(Protobuf.class,
        e_2.k(e_2.h(Protobuf.class,
        e_2.k(e_2.h(Protobuf.class,
        e_2.k(e_2.h(Protobuf.class,
        e_2.k(e_2.h(Protobuf.class, new ProtobufTag(1)), 2)), 3)),
        4)), 5)), 6)), 7)), 8)), 9)), 10)), 11)));
  }

  @Override
  public void encode(Object o, Object ctx) {
    throw Failures.of(o);
  }
}
