package support;

/** Stand-in for ML Kit's logged SDK and app metadata. */
public final class ModelMetadata {
    public String appId;
    public String appVersion;
    public Object languages;
    public Boolean enabled;
    public String libraryName;
    public String libraryVersion;
    public String instanceId;
    public int clientType;
    public int moduleVersion;
}
