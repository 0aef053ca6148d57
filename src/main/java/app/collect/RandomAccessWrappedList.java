/*
 * WrappedList subclass that only adds the RandomAccess marker; AsMap.get uses it for random-access
 * delegate lists.
 */
package app.collect;

import java.util.List;
import java.util.RandomAccess;
import views.WrappedList;

public final class RandomAccessWrappedList extends WrappedList implements RandomAccess {
  public RandomAccessWrappedList(MultimapImpl multimap, Object key,
                          List delegate, WrappedList ancestor) {
    super(multimap, key, delegate, ancestor);
  }
}
