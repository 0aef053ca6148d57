package app.bytes;

import java.util.HashMap;

/** Stand-in for the shrunk immutable map ML Kit keeps its module names in. */
public final class RegularImmutableMap extends HashMap<Object, Object> {
    /** Builds the map from the first count key/value pairs of keysAndValues. */
    public static RegularImmutableMap fromEntries(int count, Object[] keysAndValues, Object unused) {
        RegularImmutableMap map = new RegularImmutableMap();
        for (int i = 0; i < count; i++) {
            map.put(keysAndValues[2 * i], keysAndValues[2 * i + 1]);
        }
        return map;
    }
}
