package inject;

/** Stand-in for the component framework's Lazy: asks its provider once, on the first get. */
public final class LazyValue implements ValueProvider {
    private ValueProvider provider;
    private Object value;

    public LazyValue(ValueProvider provider) {
        this.provider = provider;
    }

    @Override
    public synchronized Object get() {
        if (provider != null) {
            value = provider.get();
            provider = null;
        }
        return value;
    }
}
