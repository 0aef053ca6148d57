package cameraimpl;

/** Stand-in for CameraX's use case config options. */
public final class UseCaseOptions {
    public static final ConfigOption<Boolean> OPTION_ZSL_DISABLED =
            new ConfigOption<>("camerax.core.useCase.zslDisabled", Boolean.TYPE, null);

    private UseCaseOptions() {
    }
}
