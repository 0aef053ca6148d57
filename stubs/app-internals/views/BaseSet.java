package views;

import java.util.AbstractSet;

/** Stand-in for the collections library's base set that the multimap key view extends. */
public abstract class BaseSet extends AbstractSet {
    public BaseSet(int kind) {
    }
}
