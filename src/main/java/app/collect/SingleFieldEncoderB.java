/*
 * Shared ObjectEncoder INSTANCE whose static block nests e_2 calls over ProtobufTag(1) and 2;
 * encode throws what Failures.of returns.
 */
package app.collect;

import com.meizu.cloud.pushsdk.handler.e_2;
import com.google.firebase.encoders.ObjectEncoder;
import support.Failures;

public final class SingleFieldEncoderB implements ObjectEncoder {
  public static final SingleFieldEncoderB INSTANCE = new SingleFieldEncoderB();

  static {
    e_2.u(e_2.h(Protobuf.class,
        e_2.k(e_2.h(Protobuf.class, new ProtobufTag(1)), 2)));
  }

  @Override
  public void encode(Object o, Object ctx) {
    throw Failures.of(o);
  }
}
