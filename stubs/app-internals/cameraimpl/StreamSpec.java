package cameraimpl;

/** Stand-in for CameraX's attached surface info, as read here: its surface config. */
public final class StreamSpec {
    public final SurfaceConfig surfaceConfig;

    public StreamSpec(SurfaceConfig surfaceConfig) {
        this.surfaceConfig = surfaceConfig;
    }

    /** Stand-in for CameraX's surface config: the stream use case it asks for. */
    public static final class SurfaceConfig {
        public final long streamUseCase;

        public SurfaceConfig(long streamUseCase) {
            this.streamUseCase = streamUseCase;
        }
    }
}
