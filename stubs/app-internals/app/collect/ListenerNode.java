package app.collect;

/** Stand-in for the futures library's listener list node; EMPTY marks a list already taken. */
public final class ListenerNode {
    public static final ListenerNode EMPTY = new ListenerNode();
}
