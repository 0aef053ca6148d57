package settings;

/** Stand-in for the builder a SettingsSnapshot copies from. */
public class SettingsBuilder {
    public Object lastAccessedAt;
    public Object source;
    public Object enabled;
    public Object pending;
    public Object starred;
}
