package app.collect;

import java.util.AbstractMap;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

/**
 * Stand-in for the multimap views' iterator: over the map view's entries (key and wrapped list)
 * or the key view's keys. Removing drops the key and its values.
 */
public final class AsMapIterator implements Iterator {
    private final AsMap asMap;
    private final MultimapImpl multimap;
    private final Iterator entries;
    private Map.Entry current;

    public AsMapIterator(AsMap asMap) {
        this.asMap = asMap;
        this.multimap = asMap.multimap;
        this.entries = asMap.map.entrySet().iterator();
    }

    public AsMapIterator(KeySet keySet, Iterator entries) {
        this.asMap = null;
        this.multimap = keySet.multimap;
        this.entries = entries;
    }

    @Override
    public boolean hasNext() {
        return entries.hasNext();
    }

    @Override
    public Object next() {
        current = (Map.Entry) entries.next();
        if (asMap == null) {
            return current.getKey();
        }
        return new AbstractMap.SimpleImmutableEntry(current.getKey(), asMap.get(current.getKey()));
    }

    @Override
    public void remove() {
        if (current == null) {
            throw new IllegalStateException("no calls to next() since the last call to remove()");
        }
        Collection values = (Collection) current.getValue();
        entries.remove();
        multimap.modCount -= values.size();
        values.clear();
        current = null;
    }
}
