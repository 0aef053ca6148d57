package inject;

/** Stand-in for the component framework's Provider: gives a value on request. */
public interface ValueProvider {
    Object get();
}
