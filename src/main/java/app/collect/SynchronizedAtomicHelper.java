/*
 * Lock-based form of AtomicOps. Each take and compare-and-set on a SyncState runs inside
 * synchronized(state), so these calls exclude one another for the same state object. Comparisons
 * use reference identity, and the take methods replace the list head with an EMPTY sentinel. The
 * two waiter setters write fields with no lock.
 */
package app.collect;

import concurrent.AtomicOps;

public final class SynchronizedAtomicHelper extends AtomicOps {
    @Override
    public final ListenerNode takeListeners(SyncState state) {
        ListenerNode EMPTY_NODE = ListenerNode.EMPTY;

        ListenerNode listenerNode;
        synchronized (state) {
            listenerNode = state.listeners;
            // The write is skipped when the head is already EMPTY. Either way the previous head is
            // returned, which is EMPTY when nothing was there.
            if (listenerNode != EMPTY_NODE) {
                state.listeners = EMPTY_NODE;
            }
        }
        return listenerNode;
    }

    @Override
    public final WaiterNode takeWaiters(SyncState state) {
        WaiterNode EMPTY_NODE = WaiterNode.EMPTY;

        WaiterNode waiterNode;
        synchronized (state) {
            waiterNode = state.waiters;
            if (waiterNode != EMPTY_NODE) {
                state.waiters = EMPTY_NODE;
            }
        }
        return waiterNode;
    }

    @Override
    public final void setWaiterNext(WaiterNode node, WaiterNode next) {
        // An unsynchronized write, unlike the compare-and-set methods.
        node.next = next;
    }

    @Override
    public final void setWaiterThread(WaiterNode node, Thread thread) {
        node.thread = thread;
    }

    @Override
    public final boolean casListeners(SyncState state, ListenerNode expect, ListenerNode update) {
        synchronized (state) {
            if (state.listeners == expect) {
                state.listeners = update;
            } else {
                return false;
            }
        }
        return true;
    }

    @Override
    public final boolean casValue(SyncState state, Object expect, Object update) {
        synchronized (state) {
            // == compares references, so an equal but distinct object does not match. For example,
            // an expect of new Integer(5) fails against a different stored Integer 5.
            if (state.value == expect) {
                state.value = update;
            } else {
                return false;
            }
        }
        return true;
    }

    @Override
    public final boolean casWaiters(SyncState state, WaiterNode expect, WaiterNode update) {
        synchronized (state) {
            if (state.waiters == expect) {
                state.waiters = update;
            } else {
                return false;
            }
        }
        return true;
    }
}
