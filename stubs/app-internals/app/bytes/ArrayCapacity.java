package app.bytes;

/** Stand-in for the immutable-collection builder's growth rule. */
public final class ArrayCapacity {
    private ArrayCapacity() {
    }

    /** Grows by half plus one, or to the next power of two at least minCapacity. */
    public static int expand(int oldCapacity, int minCapacity) {
        int capacity = oldCapacity + (oldCapacity >> 1) + 1;
        if (capacity < minCapacity) {
            capacity = Integer.highestOneBit(minCapacity - 1) << 1;
        }
        return capacity < 0 ? Integer.MAX_VALUE : capacity;
    }
}
