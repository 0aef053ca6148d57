/*
 * Writes a ModelInfo as three tagged fields: modelType, isSuccessful and modelName. The static
 * block builds one FieldDescriptor per field, each with a properties map from e_2.g holding a
 * ProtoTagImpl number. The numbers are modelType 1, isSuccessful 2 and modelName 3. encode writes
 * the fields in that same order into the given ObjectEncoderContext.
 */
package app.bytes;

import com.meizu.cloud.pushsdk.handler.e_2;
import encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import encoders.ObjectEncoderContext;
import java.io.IOException;
import java.util.HashMap;

public final class ModelInfoEncoder implements ObjectEncoder {
    public static final ModelInfoEncoder INSTANCE = new ModelInfoEncoder();
    public static final FieldDescriptor isSuccessful;
    public static final FieldDescriptor modelName;
    public static final FieldDescriptor modelType;

    static {
        HashMap modelTypeTags = e_2.g(ProtoTag.class, new ProtoTagImpl(1));
        modelType = new FieldDescriptor("modelType", e_2.i(modelTypeTags));
        HashMap isSuccessfulTags = e_2.g(ProtoTag.class, new ProtoTagImpl(2));
        isSuccessful = new FieldDescriptor("isSuccessful", e_2.i(isSuccessfulTags));
        HashMap modelNameTags = e_2.g(ProtoTag.class, new ProtoTagImpl(3));
        modelName = new FieldDescriptor("modelName", e_2.i(modelNameTags));
    }

    @Override
    public final void encode(Object obj, Object obj2) throws IOException {
        // Both casts throw ClassCastException if the caller passes anything other than a ModelInfo
        // and an ObjectEncoderContext.
        ModelInfo modelInfo = (ModelInfo) obj;
        ObjectEncoderContext objectEncoderContext = (ObjectEncoderContext) obj2;
        objectEncoderContext.add(modelType, modelInfo.modelType);
        objectEncoderContext.add(isSuccessful, modelInfo.isSuccessful);
        // The model name is always written as null.
        objectEncoderContext.add(modelName, null);
    }
}
