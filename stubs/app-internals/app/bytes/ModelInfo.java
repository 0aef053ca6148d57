package app.bytes;

import com.google.mlkit.common.sdkinternal.ModelType;

/** Stand-in for ML Kit's model info log record, the type ModelInfoEncoder writes. */
public final class ModelInfo {
    public ModelType modelType;
    public boolean isSuccessful;
}
