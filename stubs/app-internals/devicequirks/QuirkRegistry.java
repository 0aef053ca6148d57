package devicequirks;

import java.util.LinkedHashSet;
import java.util.Set;

/** Stand-in for CameraX's device quirks: the quirk classes that were registered. */
public final class QuirkRegistry {
    public static final QuirkRegistry quirks = new QuirkRegistry();

    private final Set<Class<?>> registered = new LinkedHashSet<>();

    private QuirkRegistry() {
    }

    public synchronized void register(Class<?> quirk) {
        registered.add(quirk);
    }
}
