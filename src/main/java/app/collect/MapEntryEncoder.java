/*
 * ObjectEncoder with two modes picked by kind. Kind 0 writes a Map.Entry as a two-field message,
 * and any other kind rejects every object with an EncodingException.
 */
package app.collect;

import com.google.firebase.encoders.EncodingException;
import com.google.firebase.encoders.ObjectEncoder;
import encoders.ObjectEncoderContext;
import java.io.IOException;
import java.util.Map;

public final class MapEntryEncoder implements ObjectEncoder {
  public final int kind;

  public MapEntryEncoder(int kind) {
    this.kind = kind;
  }

  @Override
  public void encode(Object obj, Object context) throws IOException {
    switch (kind) {
      case 0:
        Map.Entry entry = ((Map.Entry) obj);
        ObjectEncoderContext objectEncoderContext = (ObjectEncoderContext) context;
        // Key and value go under descriptors built with ProtobufTag 1 and 2; in
        // ProtobufDataEncoder, add skips nulls and default values.
        objectEncoderContext.add(ProtobufDataEncoder.keyField, entry.getKey());
        objectEncoderContext.add(ProtobufDataEncoder.valueField, entry.getValue());
        return;
      default:
        // String.valueOf turns a null canonical name, as for anonymous classes, into "null".
        throw new EncodingException(
            "Couldn't find encoder for type "
                .concat(String.valueOf(obj.getClass().getCanonicalName())));
    }
  }
}
