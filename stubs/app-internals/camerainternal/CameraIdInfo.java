package camerainternal;

/** Stand-in for CameraX's camera info: a camera id and its lens facing. */
public final class CameraIdInfo {
    private final String cameraId;
    public final Integer lensFacing;

    public CameraIdInfo(String cameraId, Integer lensFacing) {
        this.cameraId = cameraId;
        this.lensFacing = lensFacing;
    }

    public String get() {
        return cameraId;
    }
}
