/*
 * Writes objects in protobuf wire format to an OutputStream, taking each field number from the
 * FieldAnnotation tag on the descriptor's ModelRequest annotation. encodeValue picks the encoding
 * by runtime type, from length-delimited strings and bytes and fixed-width floats to varints,
 * repeated fields and map entries, and hands other objects to registered object or value encoders
 * or the fallback. A nested object is encoded twice, first into a byte counter to learn its length
 * prefix and then for real, with the shared output field swapped meanwhile.
 */
package app.bytes;

import app.collect.MapEntryEncoder;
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
import java.util.Set;
import com.google.firebase.encoders.proto.ProtoEnum;
import support.ByteCounter;
import support.ValueContext;

public final class ProtobufWriter implements ObjectEncoderContext {
    /**
     * Field number 1 named key and, below, number 2 named value: the two fields of a protobuf map
     * entry.
     */
    public static final FieldDescriptor KEY_DESCRIPTOR;
    public static final MapEntryEncoder MAP_ENCODER;
    public static final FieldDescriptor VALUE_DESCRIPTOR;
    public static final Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * Every write goes through this field. encodeNested points it at a ByteCounter for the
     * counting pass and restores it in a finally block.
     */
    public OutputStream output;

    /**
     * Looked up by exact runtime class, so a subclass does not match an encoder registered for its
     * parent.
     */
    public final HashMap objectEncoders;

    public final HashMap valueEncoders;

    public final ObjectEncoder fallbackEncoder;

    /**
     * One instance reused for every value encoder call; encodeValue resets its fields right before
     * each call.
     */
    public final ValueContext valueContext = new ValueContext(this, 1);

    static {
        HashMap map = e_2.g(ModelRequest.class, new FieldAnnotation(1));
        KEY_DESCRIPTOR = new FieldDescriptor("key", e_2.i(map));
        HashMap valueMap = e_2.g(ModelRequest.class, new FieldAnnotation(2));
        VALUE_DESCRIPTOR = new FieldDescriptor("value", e_2.i(valueMap));
        MAP_ENCODER = new MapEntryEncoder(0);
    }

    public ProtobufWriter(ByteArrayOutputStream byteArrayOutputStream, HashMap objectEncoders, HashMap valueEncoders, ObjectEncoder fallbackEncoder) {
        this.output = byteArrayOutputStream;
        this.objectEncoders = objectEncoders;
        this.valueEncoders = valueEncoders;
        this.fallbackEncoder = fallbackEncoder;
    }

    public static int getFieldNumber(FieldDescriptor fieldDescriptor) {
        ModelRequest modelRequest = fieldDescriptor.getAnnotation(ModelRequest.class);
        if (modelRequest == null) {
            throw new EncodingException("Field has no @Protobuf config");
        }
        return ((FieldAnnotation) modelRequest).tag;
    }

    @Override
    public final ObjectEncoderContext add(FieldDescriptor fieldDescriptor, Object obj) throws IOException {
        encodeValue(fieldDescriptor, obj, true);
        return this;
    }

    @Override
    public final ObjectEncoderContext add(FieldDescriptor fieldDescriptor, long value) throws IOException {
        if (value != 0) {
            ModelRequest modelRequest = fieldDescriptor.getAnnotation(ModelRequest.class);
            if (modelRequest == null) {
                throw new EncodingException("Field has no @Protobuf config");
            }
            writeVarInt32(((FieldAnnotation) modelRequest).tag << 3);
            writeVarInt64(value);
        }
        return this;
    }

    /**
     * Null writes nothing whatever skipDefault says. The order of checks matters: Double and Float
     * come before Number so they get fixed-width encoding, and the registries come before the enum
     * checks so a registered encoder for an enum class wins.
     */
    public final void encodeValue(FieldDescriptor fieldDescriptor, Object obj, boolean skipDefault) throws IOException {
        if (obj != null) {
            if (obj instanceof CharSequence) {
                CharSequence charSequence = (CharSequence) obj;
                if (skipDefault && charSequence.length() == 0) {
                    return;
                }
                // The length is the UTF-8 byte count. Tag 2 with "hi" writes 0x12, 0x02 and then
                // the two bytes, while "é" has length 1 but writes 2 bytes.
                writeVarInt32((getFieldNumber(fieldDescriptor) << 3) | 2);
                byte[] bytes = charSequence.toString().getBytes(UTF_8);
                writeVarInt32(bytes.length);
                this.output.write(bytes);
                return;
            }
            if (obj instanceof Collection) {
                // Each element becomes another occurrence of the same field, with skipDefault
                // false so empty strings and zeros inside the list are kept. An empty collection
                // writes nothing.
                for (Object element : (Collection) obj) {
                    encodeValue(fieldDescriptor, element, false);
                }
                return;
            }
            if (obj instanceof Map) {
                // Each entry becomes a nested message under the same field, and skipDefault false
                // keeps even an entry that encodes to zero bytes.
                for (Map.Entry entry : (Set<Map.Entry>) ((Map) obj).entrySet()) {
                    encodeNested(MAP_ENCODER, fieldDescriptor, entry, false);
                }
                return;
            }
            if (obj instanceof Double) {
                double doubleValue = ((Double) obj).doubleValue();
                // -0.0 == 0.0 is true, so negative zero is skipped like zero, while NaN is
                // written.
                if (skipDefault && doubleValue == 0.0d) {
                    return;
                }
                // Wire type 1 is followed by eight bytes, least significant first; the Float
                // branch below uses wire type 5 and four bytes.
                writeVarInt32((getFieldNumber(fieldDescriptor) << 3) | 1);
                this.output.write(ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putDouble(doubleValue).array());
                return;
            }
            if (obj instanceof Float) {
                float floatValue = ((Float) obj).floatValue();
                if (skipDefault && floatValue == 0.0f) {
                    return;
                }
                writeVarInt32((getFieldNumber(fieldDescriptor) << 3) | 5);
                this.output.write(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putFloat(floatValue).array());
                return;
            }
            if (obj instanceof Number) {
                // Integer, Long and other Number types go through longValue, so an Integer -1 is
                // sign-extended and written as a ten-byte varint.
                long longValue = ((Number) obj).longValue();
                if (skipDefault && longValue == 0) {
                    return;
                }
                ModelRequest modelRequest = fieldDescriptor.getAnnotation(ModelRequest.class);
                if (modelRequest == null) {
                    throw new EncodingException("Field has no @Protobuf config");
                }
                writeVarInt32(((FieldAnnotation) modelRequest).tag << 3);
                writeVarInt64(longValue);
                return;
            }
            if (obj instanceof Boolean) {
                encodeInt(fieldDescriptor, ((Boolean) obj).booleanValue() ? 1 : 0, skipDefault);
                return;
            }
            if (obj instanceof byte[]) {
                byte[] byteArray = (byte[]) obj;
                if (skipDefault && byteArray.length == 0) {
                    return;
                }
                writeVarInt32((getFieldNumber(fieldDescriptor) << 3) | 2);
                writeVarInt32(byteArray.length);
                this.output.write(byteArray);
                return;
            }
            ObjectEncoder objectEncoder = (ObjectEncoder) this.objectEncoders.get(obj.getClass());
            if (objectEncoder != null) {
                encodeNested(objectEncoder, fieldDescriptor, obj, skipDefault);
                return;
            }
            ValueEncoder valueEncoder = (ValueEncoder) this.valueEncoders.get(obj.getClass());
            if (valueEncoder != null) {
                ValueContext context = this.valueContext;
                context.encoded = false;
                context.field = fieldDescriptor;
                context.skipDefault = skipDefault;
                valueEncoder.encode(obj, context);
                return;
            }
            if (obj instanceof ProtoEnum) {
                // Both enum branches pass true instead of skipDefault, so an enum whose number or
                // ordinal is 0 is left out even as a list element.
                encodeInt(fieldDescriptor, ((ProtoEnum) obj).getNumber(), true);
                return;
            }
            if (obj instanceof Enum) {
                encodeInt(fieldDescriptor, ((Enum) obj).ordinal(), true);
                return;
            }
            encodeNested(this.fallbackEncoder, fieldDescriptor, obj, skipDefault);
        }
    }

    /**
     * Uses writeVarInt32, so a negative int takes five bytes here, whereas the Number branch of
     * encodeValue writes ten.
     */
    public final void encodeInt(FieldDescriptor fieldDescriptor, int i, boolean skipDefault) throws IOException {
        if (skipDefault && i == 0) {
            return;
        }
        ModelRequest modelRequest = fieldDescriptor.getAnnotation(ModelRequest.class);
        if (modelRequest == null) {
            throw new EncodingException("Field has no @Protobuf config");
        }
        writeVarInt32(((FieldAnnotation) modelRequest).tag << 3);
        writeVarInt32(i);
    }

    // The first pass only counts the encoded bytes so the length prefix can be written before the message itself.
    public final void encodeNested(ObjectEncoder objectEncoder, FieldDescriptor fieldDescriptor, Object obj, boolean skipDefault) throws IOException {
        ByteCounter byteCounter = new ByteCounter(1);
        byteCounter.byteCount = 0L;
        long length;
        try {
            OutputStream outputStream = this.output;
            this.output = byteCounter;
            try {
                // In the counting pass the encoder's writes land in byteCounter. The finally block
                // puts the real stream back even if encode throws.
                objectEncoder.encode(obj, this);
            } finally {
                this.output = outputStream;
            }
            length = byteCounter.byteCount;
        } catch (Throwable th) {
            try {
                byteCounter.close();
            } catch (Throwable closeError) {
                th.addSuppressed(closeError);
            }
            throw th;
        }
        byteCounter.close();
        // An empty nested message is dropped only when skipDefault is true; inside maps and
        // collections it is kept with length 0.
        if (skipDefault && length == 0) {
            return;
        }
        // The second encode must write exactly as many bytes as the first counted. Tag 4 holding a
        // message whose field 1 is 5 gives 0x22, 0x02, 0x08, 0x05.
        writeVarInt32((getFieldNumber(fieldDescriptor) << 3) | 2);
        writeVarInt64(length);
        objectEncoder.encode(obj, this);
    }

    // Base-128 varint, lowest seven bits first.
    public final void writeVarInt32(int i) throws IOException {
        while (true) {
            int low = i & 127;
            // The last byte is the one whose bits above the low seven are zero. 300 writes 0xAC
            // then 0x02, and the unsigned shift lets -1 end after five bytes.
            if ((i & (-128)) == 0) {
                this.output.write(low);
                return;
            } else {
                this.output.write(low | 128);
                i = i >>> 7;
            }
        }
    }

    public final void writeVarInt64(long value) throws IOException {
        while (true) {
            int low = ((int) value) & 127;
            // Same scheme over 64 bits, so any negative value ends after ten bytes.
            if ((value & (-128)) == 0) {
                this.output.write(low);
                return;
            } else {
                this.output.write(low | 128);
                value = value >>> 7;
            }
        }
    }
}
