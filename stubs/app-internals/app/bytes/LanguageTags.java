package app.bytes;

import java.util.AbstractList;

/** Stand-in for the immutable list of language tags ML Kit reports. */
public final class LanguageTags extends AbstractList<Object> {
    private final Object[] items;
    private final int count;

    LanguageTags(int count, Object[] items) {
        this.count = count;
        this.items = items;
    }

    @Override
    public Object get(int index) {
        if (index < 0 || index >= count) {
            throw new IndexOutOfBoundsException(String.valueOf(index));
        }
        return items[index];
    }

    @Override
    public int size() {
        return count;
    }
}
