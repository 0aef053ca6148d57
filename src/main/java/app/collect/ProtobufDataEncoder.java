/*
 * Writes objects in protobuf wire format to out. encodeField picks an encoding from the value's
 * runtime type and writes each field as a varint key (tag number shifted left three, ORed with the
 * wire type) followed by its payload. Nested messages go through encodeNested, which first runs
 * the encoder against a byte counter to learn the length and then runs it again against the real
 * stream. Registered ObjectEncoders call back into add, so encoding recurses through this object,
 * and the single fieldContext is reused for every ValueEncoder call.
 */
package app.collect;

import com.meizu.cloud.pushsdk.handler.e_2;
import com.google.firebase.encoders.EncodingException;
import encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import encoders.ObjectEncoderContext;
import com.google.firebase.encoders.ValueEncoder;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import com.google.firebase.encoders.proto.ProtoEnum;
import support.ByteCounter;
import support.ValueContext;

public final class ProtobufDataEncoder implements ObjectEncoderContext {
  public static final Charset UTF8 = Charset.forName("UTF-8");
  /**
   * The key and value descriptors, built with ProtobufTag 1 and 2, shape each map entry that
   * mapEntryEncoder writes.
   */
  public static final FieldDescriptor keyField =
      new FieldDescriptor("key", e_2.i(e_2.h(Protobuf.class, new ProtobufTag(1))));

  public static final FieldDescriptor valueField =
      new FieldDescriptor("value", e_2.i(e_2.h(Protobuf.class, new ProtobufTag(2))));
  
  public static final MapEntryEncoder mapEntryEncoder =
          new MapEntryEncoder(0);
  
  public final ValueContext fieldContext;
  public final HashMap objectEncoders;
  public final HashMap valueEncoders;
  public final ObjectEncoder fallbackEncoder;
  /**
   * Not final because encodeNested swaps in a counting stream for the measuring pass.
   */
  public OutputStream out;

  public ProtobufDataEncoder(
      ByteArrayOutputStream output,
      HashMap objectEncoders,
      HashMap valueEncoders,
      ObjectEncoder fallbackEncoder) {
    this.fieldContext = new ValueContext(this, 2);
    this.out = output;
    this.objectEncoders = objectEncoders;
    this.valueEncoders = valueEncoders;
    this.fallbackEncoder = fallbackEncoder;
  }

  /**
   * The Protobuf property must be a ProtobufTag; a field without one cannot be written and raises
   * EncodingException.
   */
  public static int tagOf(FieldDescriptor fieldDescription) {
    Protobuf protobuf = fieldDescription.getProperty(Protobuf.class);
    if (protobuf != null) {
      int number = ((ProtobufTag) protobuf).number;
      return number;
    } else {
      throw new EncodingException("Field has no @Protobuf config");
    }
  }

  @Override
  public final ObjectEncoderContext add(FieldDescriptor fieldDescription, Object obj) throws IOException {
      // skipDefault is true here, so zero, empty and null values at this level write nothing.
      encodeField(fieldDescription, obj, true);
      return this;
  }

  @Override
  public final ObjectEncoderContext add(FieldDescriptor fieldDescription, long value) throws IOException {
    // Zero is always omitted; other values get a wire-type-0 key and a 64-bit varint, so a
    // negative long takes ten bytes.
    if (value != 0) {
      Protobuf protobuf = fieldDescription.getProperty(Protobuf.class);
      if (protobuf != null) {
        int number = ((ProtobufTag) protobuf).number;
        writeVarint32(number << 3);
        writeVarint64(value);
        return this;
      } else {
        throw new EncodingException("Field has no @Protobuf config");
      }
    }
    return this;
  }


  public final void encodeField(FieldDescriptor fieldDescription, Object obj, boolean skipDefault) throws IOException {
    if (obj == null) {
      return;
    }

    // Example: field 3 holding "hi" writes 0x1A ((3 << 3) | 2), the length 2, then the two UTF-8
    // bytes.
    if (obj instanceof CharSequence) {
      CharSequence charSequence = (CharSequence) obj;
      if (!skipDefault || charSequence.length() != 0) {
        writeVarint32(tagOf(fieldDescription) << 3 | 2);
        byte[] bytes = charSequence.toString().getBytes(UTF8);
        writeVarint32(bytes.length);
        out.write(bytes);
        return;
      }
      return;
    }
    if (obj instanceof Collection) {
      // Elements pass skipDefault false, so zero or empty items of a repeated field are still
      // written and the element count is kept.
      for (Object next : (Collection) obj) {
        encodeField(fieldDescription, next, false);
      }
      return;
    }
    if (obj instanceof Map) {
      for (Map.Entry entry : ((Map<?, ?>) obj).entrySet()) {
        // Each entry becomes its own length-delimited record under the same field, written even
        // when it encodes to nothing.
        encodeNested(mapEntryEncoder, fieldDescription, entry, false);
      }
      return;
    }
    // Double and Float must be checked before the general Number branch, which would send them as
    // truncated varints.
    if (obj instanceof Double) {
      double doubleValue = (Double) obj;
      if (!skipDefault || doubleValue != 0.0d) {
        writeVarint32((tagOf(fieldDescription) << 3) | 1);
        // Wire type 1: the eight bytes of the double, little-endian.
        out.write(ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putDouble(doubleValue).array());
        return;
      }
      return;
    }
    if (obj instanceof Float) {
      float floatValue = (Float) obj;
      if (!skipDefault || floatValue != 0.0f) {
        writeVarint32((tagOf(fieldDescription) << 3) | 5);
        // Wire type 5: the four bytes of the float, little-endian.
        out.write(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putFloat(floatValue).array());
        return;
      }
      return;
    }
    if (obj instanceof Number) {
      // Integers of any width go through longValue, so a negative int or short becomes a ten-byte
      // varint.
      long longValue = ((Number) obj).longValue();
      if (!skipDefault || longValue != 0) {
        Protobuf protobuf = fieldDescription.getProperty(Protobuf.class);
        if (protobuf != null) {
          int number = ((ProtobufTag) protobuf).number;
          writeVarint32(number << 3);
          writeVarint64(longValue);
          return;
        } else {
          throw new EncodingException("Field has no @Protobuf config");
        }
      }
      return;
    }
    if (obj instanceof Boolean) {
      // true is written as 1; false becomes 0 and is skipped when skipDefault is set.
      encodeInt(fieldDescription, (Boolean) obj ? 1 : 0, skipDefault);
      return;
    }
    if (obj instanceof byte[]) {
      byte[] byteValue = (byte[]) obj;
      if (!skipDefault || byteValue.length != 0) {
        writeVarint32((tagOf(fieldDescription) << 3) | 2);
        writeVarint32(byteValue.length);
        out.write(byteValue);
        return;
      }
      return;
    }
    // Lookup is by exact runtime class, so a subclass of a registered type falls through to the
    // later checks.
    ObjectEncoder objectEncoder = (ObjectEncoder) objectEncoders.get(obj.getClass());
    if (objectEncoder != null) {
      encodeNested(objectEncoder, fieldDescription, obj, skipDefault);
      return;
    }
    ValueEncoder valueEncoder = (ValueEncoder) valueEncoders.get(obj.getClass());
    if (valueEncoder != null) {
      // The shared context's field and skipDefault are rewritten before each call, so they
      // describe only the current value.
      ValueContext context = this.fieldContext;
      context.encoded = false;
      context.field = fieldDescription;
      context.skipDefault = skipDefault;
      valueEncoder.encode(obj, context);
      return;
    }
    if (obj instanceof ProtoEnum) {
      // Enums pass skipDefault true even inside collections, so a zero number or ordinal is never
      // written.
      encodeInt(fieldDescription, ((ProtoEnum) obj).getNumber(), true);
      return;
    }
    if (obj instanceof Enum) {
      encodeInt(fieldDescription, ((Enum) obj).ordinal(), true);
      return;
    }
    // Whatever matched nothing above goes to the fallback encoder as a nested message.
    encodeNested(fallbackEncoder, fieldDescription, obj, skipDefault);
  }

  /**
   * Writes a wire-type-0 key and the int via writeVarint32; zero is dropped only when skipDefault
   * is set.
   */
  public final void encodeInt(FieldDescriptor fieldDescription, int value, boolean skipDefault) throws IOException {
    if (skipDefault && value == 0) {
      return;
    }
    Protobuf protobuf = fieldDescription.getProperty(Protobuf.class);
    if (protobuf != null) {
      int number = ((ProtobufTag) protobuf).number;
      writeVarint32(number << 3);
      writeVarint32(value);
      return;
    }
    throw new EncodingException("Field has no @Protobuf config");
  }

  // The first pass only measures the nested message; the second one writes it.
  public final void encodeNested(ObjectEncoder objectEncoder, FieldDescriptor fieldDescription, Object obj, boolean skipDefault) throws IOException {
    // The counter stands in for out only during the measuring pass; byteCount starts at 0 so size
    // covers just this message.
    ByteCounter outStream = new ByteCounter(2);
    outStream.byteCount = 0L;
    long size;
    try {
      OutputStream originalOut = out;
      out = outStream;
      try {
        objectEncoder.encode(obj, this);
      } finally {
        // Restoring in finally keeps out on the real stream even when the encoder throws.
        out = originalOut;
      }
      size = outStream.byteCount;
    } catch (Throwable th) {
      try {
        outStream.close();
      } catch (Throwable closeError) {
        // A close failure is attached to the first error, so the encoder's own exception is the
        // one rethrown.
        th.addSuppressed(closeError);
      }
      throw th;
    }
    outStream.close();
    // With skipDefault, a message that measured zero bytes is left out entirely, key included.
    if (skipDefault && size == 0) {
      return;
    }
    writeVarint32(tagOf(fieldDescription) << 3 | 2);
    writeVarint64(size);
    // The encoder must write the same bytes on both passes, or the length prefix will not match.
    // Every nesting level runs its encoder twice, so a message nested d levels deep is encoded 2^d
    // times.
    objectEncoder.encode(obj, this);
  }

  // Base-128 varint, lowest seven bits first.
  public final void writeVarint32(int varint) throws IOException {
    int encoded;
    for (; ; ) {
      // Example: 300 writes 0xAC (low seven bits 0x2C plus the continuation bit 0x80), then 0x02.
      // The unsigned shift clears the sign bit, so a negative int takes five bytes.
      encoded = varint & 0x7f;
      if ((varint & ~0x7f) == 0) {
        break;
      }
      out.write(encoded | 0x80);
      varint >>>= 7;
    }
    out.write(encoded);
  }

  public final void writeVarint64(long value) throws IOException {
    int encoded;
    for (; ; ) {
      // Same loop over 64 bits; a negative long takes ten bytes.
      encoded = ((int) value) & 0x7f;
      if ((~0x7fL & value) == 0) {
        break;
      }
      out.write(encoded | 0x80);
      value >>>= 7;
    }
    out.write(encoded);
  }
}
