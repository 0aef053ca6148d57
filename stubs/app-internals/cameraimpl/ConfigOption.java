package cameraimpl;

/** Stand-in for CameraX's config option: an id, its value class and an optional token. */
public final class ConfigOption<T> {
    public final String id;
    public final Class<?> valueClass;
    public final Object token;

    public ConfigOption(String id, Class<?> valueClass, Object token) {
        this.id = id;
        this.valueClass = valueClass;
        this.token = token;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ConfigOption && ((ConfigOption<?>) other).id.equals(id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }
}
