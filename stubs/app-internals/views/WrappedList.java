package views;

import app.collect.MultimapImpl;
import java.util.AbstractList;
import java.util.List;

/** Stand-in for the multimap's list view of one key's values (read through to the list). */
public class WrappedList extends AbstractList {
    public final MultimapImpl multimap;
    public final Object key;
    public final List delegate;
    public final WrappedList ancestor;

    public WrappedList(MultimapImpl multimap, Object key, List delegate, WrappedList ancestor) {
        this.multimap = multimap;
        this.key = key;
        this.delegate = delegate;
        this.ancestor = ancestor;
    }

    @Override
    public Object get(int index) {
        return delegate.get(index);
    }

    @Override
    public int size() {
        return delegate.size();
    }
}
