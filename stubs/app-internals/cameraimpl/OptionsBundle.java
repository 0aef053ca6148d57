package cameraimpl;

import java.util.HashMap;

/** Stand-in for CameraX's mutable options bundle. */
public final class OptionsBundle implements ReadableConfig {
    private final HashMap<ConfigOption<?>, Object> values = new HashMap<>();

    /** A mutable copy of an OptionsBundle; any other config starts an empty bundle. */
    public static OptionsBundle from(ReadableConfig config) {
        OptionsBundle bundle = new OptionsBundle();
        // CameraX's from copies the options of any config it is given, but this stub copies values
        // only from another OptionsBundle.
        if (config instanceof OptionsBundle) {
            bundle.values.putAll(((OptionsBundle) config).values);
        }
        return bundle;
    }

    public <T> void put(ConfigOption<T> option, T value) {
        values.put(option, value);
    }

    @Override
    public boolean contains(ConfigOption<?> option) {
        return values.containsKey(option);
    }

    @Override
    public <T> T get(ConfigOption<T> option) {
        if (!values.containsKey(option)) {
            throw new IllegalArgumentException("Option does not exist: " + option.id);
        }
        return (T) values.get(option);
    }

    @Override
    public <T> T get(ConfigOption<T> option, T defaultValue) {
        return values.containsKey(option) ? (T) values.get(option) : defaultValue;
    }
}
