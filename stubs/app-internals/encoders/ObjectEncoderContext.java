package encoders;

import java.io.IOException;

/** Stand-in for the encoders library's ObjectEncoderContext: where an ObjectEncoder adds fields. */
public interface ObjectEncoderContext {
    ObjectEncoderContext add(FieldDescriptor field, Object value) throws IOException;

    default ObjectEncoderContext add(FieldDescriptor field, long value) throws IOException {
        return add(field, (Object) value);
    }
}
