package sessionconfig;

import cameraimpl.ReadableConfig;

/** Stand-in for the session config update the stream use case code returns. */
public final class ConfigResult {
    public final int kind;
    public final ReadableConfig config;

    public ConfigResult(int kind, ReadableConfig config) {
        this.kind = kind;
        this.config = config;
    }
}
