package app.bytes;

/**
 * Codec whose apply casts its input to byte[]. It also fills an encoder registry with one encoder
 * per model type.
 */
public final class BytesCodec implements com.google.android.datatransport.Transformer {

  /**
   * Shared instance with kind 0. It stays null until initDefault runs, and because it is public
   * and non-final, other code can reassign it afterwards.
   */
  public static BytesCodec instance;
  /**
   * Built eagerly when the class initializes, with kind 1. It is separate from instance, which
   * initDefault builds with kind 0.
   */
  public static final BytesCodec DEFAULT = new BytesCodec(1);
  /**
   * Selects the switch branch in apply. Only 2 takes the explicit case and every other value takes
   * the default, but both branches return the same cast.
   */
  public final int kind;

  /**
   * The constructor does not check kind. Any int is accepted, and every value except 2 behaves
   * like the default.
   */
  public BytesCodec(int kind) {
    this.kind = kind;
  }

  /**
   * Synchronized on the class, so concurrent first calls create only one instance. Later calls
   * leave the existing value alone, even one set by direct assignment.
   */
  public static synchronized void initDefault() {
    // The null check has to stay inside the lock; otherwise two threads could each see null and
    // both assign a new instance.
    if (instance == null) {
      instance = new BytesCodec(0);
    }
  }

  // Pairs each model type with the encoder that writes it.
  public void registerAdapters(config.EncoderRegistry builder) {
    // Each line reads an encoder's INSTANCE. The first read initializes that encoder class and
    // runs its static block, so the first call to this method triggers every block listed here.
    // The key is the exact class object passed, even for abstract types such as this one.
    builder.register(AbstractLogSink.class, NestedFieldEncoderJ.INSTANCE);
    builder.register(AbstractEventSink.class, NestedFieldEncoderB.INSTANCE);
    builder.register(StreamConfigBuilder.class, SchemaNestedSix.INSTANCE);
    builder.register(RequestFlattener.class, TwoFieldSchemaEncoderB.INSTANCE);
  }

  // Passes the input through as a byte array.
  @Override
  public Object apply(Object o) {
    // kind never changes the result. Input that is not a byte[] throws ClassCastException, and
    // null passes through as null.
    switch (kind) {
      case 2:
        return (byte[]) o;
      default:
        // Reached for every kind except 2, including DEFAULT's 1 and initDefault's 0.
        return (byte[]) o;
    }
  }
}
