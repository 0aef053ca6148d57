package cameraimpl;

/** Stand-in for CameraX's read-only config: option values by option. */
public interface ReadableConfig {
    boolean contains(ConfigOption<?> option);

    <T> T get(ConfigOption<T> option);

    <T> T get(ConfigOption<T> option, T defaultValue);
}
