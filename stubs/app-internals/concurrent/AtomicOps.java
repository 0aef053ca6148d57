package concurrent;

import app.collect.ListenerNode;
import app.collect.SyncState;
import app.collect.WaiterNode;

/** Stand-in for the futures library's atomic helper: how a future's fields are swapped. */
public abstract class AtomicOps {
    public abstract ListenerNode takeListeners(SyncState state);

    public abstract WaiterNode takeWaiters(SyncState state);

    public abstract void setWaiterNext(WaiterNode node, WaiterNode next);

    public abstract void setWaiterThread(WaiterNode node, Thread thread);

    public abstract boolean casListeners(SyncState state, ListenerNode expect, ListenerNode update);

    public abstract boolean casValue(SyncState state, Object expect, Object update);

    public abstract boolean casWaiters(SyncState state, WaiterNode expect, WaiterNode update);
}
