/*
 * Key set view backed by the multimap's key-to-collection map. Reads delegate to that map and its
 * key set, and iteration wraps the map's entry iterator in AsMapIterator. remove empties the key's
 * collection and lowers multimap.modCount by its size.
 */
package app.collect;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import views.BaseSet;

public final class KeySet extends BaseSet {
  public final MultimapImpl multimap;
  public final Map map;

  public KeySet(MultimapImpl multimap, Map map) {
    super(1);
    this.multimap = multimap;
    this.map = map;
  }

  @Override
  public final void clear() {
    // Goes through the iterator so each key leaves by the same path as iterator removal, rather
    // than by clearing the map directly.
    Iterator iterator = iterator();
    while (iterator.hasNext()) {
      iterator.next();
      iterator.remove();
    }
  }

  @Override
  public final boolean contains(Object key) {
    return map.containsKey(key);
  }

  @Override
  public final boolean containsAll(Collection collection) {
    return map.keySet().containsAll(collection);
  }

  @Override
  public final boolean equals(Object object) {
    return (this == object) || map.keySet().equals(object);
  }

  @Override
  public final int hashCode() {
    return map.keySet().hashCode();
  }

  @Override
  public final boolean isEmpty() {
    return map.isEmpty();
  }

  @Override
  public final Iterator iterator() {
    Iterator iterator = map.entrySet().iterator();
    return new AsMapIterator(this, iterator);
  }

  @Override
  public final boolean remove(Object key) {
    // Example: a key holding three values lowers modCount by 3 and returns true. A key mapped to
    // an empty collection is removed from the map but returns false, and an absent key also
    // returns false.
    Collection collection = (Collection) map.remove(key);
    if (collection != null) {
      int size = collection.size();
      collection.clear();
      multimap.modCount -= size;
      if (size > 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public final int size() {
    return map.size();
  }
}
