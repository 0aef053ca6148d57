package app.collect;

import java.util.AbstractSet;
import java.util.Iterator;

/** Stand-in for the multimap map view's entry set: each key with its wrapped list. */
public final class AsMapEntrySet extends AbstractSet {
    private final AsMap asMap;

    public AsMapEntrySet(AsMap asMap) {
        this.asMap = asMap;
    }

    @Override
    public Iterator iterator() {
        return new AsMapIterator(asMap);
    }

    @Override
    public int size() {
        return asMap.map.size();
    }
}
