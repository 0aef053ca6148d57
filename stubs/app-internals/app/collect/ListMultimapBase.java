package app.collect;

import java.util.Map;
import java.util.Set;

/** Stand-in for the list multimap whose key view TaskRunnable reads. */
public class ListMultimapBase extends MultimapImpl {
    public ListMultimapBase(Map backingMap) {
        super(backingMap);
    }

    public Set keySetView() {
        return keySet();
    }
}
