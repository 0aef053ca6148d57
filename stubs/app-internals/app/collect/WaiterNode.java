package app.collect;

/** Stand-in for the futures library's waiter list node; EMPTY marks a list already taken. */
public final class WaiterNode {
    public static final WaiterNode EMPTY = new WaiterNode();
    public volatile Thread thread;
    public volatile WaiterNode next;
}
