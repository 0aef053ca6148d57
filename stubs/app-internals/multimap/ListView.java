package multimap;

import app.collect.MultimapImpl;
import java.util.List;
import views.WrappedList;

/** Stand-in: the multimap's list view (views.WrappedList) under this name. */
public class ListView extends WrappedList {
    public ListView(MultimapImpl multimap, Object key, List delegate, WrappedList ancestor) {
        super(multimap, key, delegate, ancestor);
    }
}
