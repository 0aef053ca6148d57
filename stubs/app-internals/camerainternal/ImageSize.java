package camerainternal;

/** Stand-in for CameraX's surface config size. */
public enum ImageSize {
    VGA,
    PREVIEW,
    RECORD,
    MAXIMUM
}
