package app.bytes;

import com.google.mlkit.common.sdkinternal.ModelType;

/** Stand-in for ML Kit's model download log record. */
public final class ModelRecord {
    public final boolean downloaded;
    public final ModelType modelType;
    public final ModelStatus status;
    public final DownloadStatus downloadStatus;
    public final int failureStatus;

    ModelRecord(ModelRecordBuilder builder) {
        this.downloaded = builder.downloaded;
        this.modelType = builder.modelType;
        this.status = builder.status;
        this.downloadStatus = builder.downloadStatus;
        this.failureStatus = builder.failureStatus;
    }

    public static ModelRecordBuilder builder() {
        return new ModelRecordBuilder();
    }
}
