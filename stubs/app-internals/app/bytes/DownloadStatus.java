package app.bytes;

/** Stand-in for ML Kit's logged model download status. */
public enum DownloadStatus {
    DOWNLOAD_FAILED
}
