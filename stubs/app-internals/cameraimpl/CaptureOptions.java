package cameraimpl;

/** Stand-in for CameraX's image capture config options. */
public final class CaptureOptions {
    public static final ConfigOption<Integer> OPTION_IMAGE_CAPTURE_MODE =
            new ConfigOption<>("camerax.core.imageCapture.captureMode", int.class, null);

    private CaptureOptions() {
    }
}
