package app.bytes;

import com.google.mlkit.common.sdkinternal.ModelType;

/** Stand-in for the builder of ModelRecord; setMask marks which values were set. */
public final class ModelRecordBuilder {
    public boolean downloaded;
    public int setMask;
    public ModelType modelType;
    public ModelStatus status;
    public DownloadStatus downloadStatus;
    public int failureStatus;

    public ModelRecord build() {
        return new ModelRecord(this);
    }
}
