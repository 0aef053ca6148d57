package camerainternal;

/** Stand-in for CameraX's surface config type. */
public enum ImageFormat {
    PRIV,
    JPEG,
    JPEG_R
}
