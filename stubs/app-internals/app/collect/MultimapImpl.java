package app.collect;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

/** Stand-in for the map-based multimap: key -> collection of values, and its value count. */
public class MultimapImpl {
    public final Map backingMap;
    public int modCount;

    public MultimapImpl(Map backingMap) {
        this.backingMap = backingMap;
    }

    public Set keySet() {
        return new KeySet(this, backingMap);
    }

    public void clear() {
        for (Object values : backingMap.values()) {
            ((Collection) values).clear();
        }
        backingMap.clear();
        modCount = 0;
    }
}
