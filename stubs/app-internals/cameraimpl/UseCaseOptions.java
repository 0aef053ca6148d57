package cameraimpl;

/** Stand-in for CameraX's use case config options. */
public final class UseCaseOptions {
    public static final ConfigOption<Boolean> dynamicRangeOptIn_IMPL =
            new ConfigOption<>("camerax.core.useCase.zslDisabled", Boolean.TYPE, null);

    private UseCaseOptions() {
    }
}
