/*
 * Shared ObjectEncoder INSTANCE whose static block nests e_2 calls over ProtobufTag(1), 2 and 3.
 * encode writes nothing and throws what Failures.of returns for it.
 */
package app.collect;

import com.meizu.cloud.pushsdk.handler.e_2;
import com.google.firebase.encoders.ObjectEncoder;
import support.Failures;

public final class TwoFieldEncoderB implements ObjectEncoder {
  public static final TwoFieldEncoderB INSTANCE = new TwoFieldEncoderB();

  static {
    e_2.u(e_2.h(Protobuf.class,
        e_2.k(e_2.h(Protobuf.class,
        e_2.k(e_2.h(Protobuf.class, new ProtobufTag(1)), 2)), 3)));
  }

  @Override
  public void encode(Object o, Object ctx) {
    throw Failures.of(o);
  }
}
