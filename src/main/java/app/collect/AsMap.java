/*
 * Map view of a multimap's key-to-list storage. Lookups wrap the stored list in a WrappedList tied
 * to the multimap and key. Removal and clearing go back through the multimap's own structures. The
 * entry set and values views are built on first request and cached in fields. Equality, hashing,
 * size and text all come straight from the backing map.
 */
package app.collect;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.RandomAccess;
import java.util.Set;
import views.WrappedList;

public final class AsMap extends AbstractMap {
  public final MultimapImpl multimap;
  /**
   * Maps each key to its collection; every value is expected to be a List, since get casts it.
   */
  public final transient Map map;
  public transient AsMapEntrySet entrySetView;
  public transient Collection valuesView;

  public AsMap(MultimapImpl multimap, Map map) {
    this.multimap = multimap;
    this.map = map;
  }

  @Override
  public final Set entrySet() {
    AsMapEntrySet result = this.entrySetView;
    if (result == null) {
      result = new AsMapEntrySet(this);
      this.entrySetView = result;
    }
    return result;
  }

  @Override
  public final boolean containsKey(Object key) {
    Map subMap = map;
    // Calling getClass throws NullPointerException for a null map before the try, so only the
    // lookup's own ClassCastException or NullPointerException (wrong key type or null key) turns
    // into false.
    subMap.getClass();
    try {
      return subMap.containsKey(key);
    } catch (ClassCastException | NullPointerException e) {
      return false;
    }
  }

  @Override
  public final boolean equals(Object object) {
    return (this == object) || map.equals(object);
  }

  @Override
  public final WrappedList get(Object key) {
    Map subMap = map;
    subMap.getClass();
    Collection collection;
    try {
      collection = (Collection) subMap.get(key);
    } catch (ClassCastException | NullPointerException e) {
      collection = null;
    }
    if (collection == null) {
      return null;
    } else {
      List list = (List) collection;
      // Picks the RandomAccess subclass when the stored list supports it, so callers that test for
      // RandomAccess keep indexed access; the null ancestor marks a top-level view.
      return list instanceof RandomAccess
          ? new RandomAccessWrappedList(multimap, key, list, null)
          : new WrappedList(multimap, key, list, null);
    }
  }

  @Override
  public final int hashCode() {
    return map.hashCode();
  }

  @Override
  public final Set keySet() {
    return multimap.keySet();
  }

  @Override
  public final Object remove(Object key) {
    Collection<Object> collection = ((Collection) map.remove(key));
    if (collection == null) {
      return null;
    }

    // Values are copied before the stored collection is cleared, so the caller still gets them;
    // e.g. a key holding [a, b] returns [a, b] and lowers multimap.modCount by 2.
    List<Object> output = new ArrayList<>(3);
    output.addAll((Collection) collection);
    multimap.modCount -= collection.size();
    collection.clear();

    return output;
  }

  @Override
  public final int size() {
    return map.size();
  }

  @Override
  public final String toString() {
    return map.toString();
  }

  @Override
  public final Collection values() {
    Collection result = this.valuesView;
    if (result == null) {
      result = super.values();
      this.valuesView = result;
    }
    return result;
  }

  @Override
  public final void clear() {
    // When this view covers the multimap's whole backing map, one multimap.clear does it;
    // otherwise entries go one at a time through AsMapIterator, so only this map's keys are
    // removed.
    if (map == multimap.backingMap) {
      multimap.clear();
    } else {
      AsMapIterator iterator = new AsMapIterator(this);
      while (iterator.hasNext()) {
        iterator.next();
        iterator.remove();
      }
    }
  }
}
