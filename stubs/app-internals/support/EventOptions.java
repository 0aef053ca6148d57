package support;

/** Stand-in for ML Kit's log event options. */
public final class EventOptions {
    public boolean flag;
    public Boolean optionalFlag;
}
