package settings;

/** Stand-in for the builder a SettingsSnapshot copies from. */
public class SettingsBuilder {
    public Object _lastAccessedAt;
    public Object _source;
    public Object _enabled;
    public Object _pending;
    public Object _starred;
}
