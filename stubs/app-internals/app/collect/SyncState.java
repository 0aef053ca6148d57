package app.collect;

/** Stand-in for the fields of the futures library's future: value, listeners, waiters. */
public class SyncState {
    public volatile Object value;
    public volatile ListenerNode listeners;
    public volatile WaiterNode waiters;
}
