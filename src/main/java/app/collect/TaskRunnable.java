/*
 * Carries out one of seven unrelated jobs from run: settling a zoom request from a finished
 * future, calling a failure listener, passing a finished future's outcome to a chained completer,
 * starting queued fade-in animations, installing a provider into a deferred value, storing a
 * lifecycle token, or turning pending latency samples into log events. Branches cast target and
 * payload to the types they need, so kind must be paired with matching objects or run throws
 * ClassCastException.
 */
package app.collect;

import android.view.View;
import android.view.ViewPropertyAnimator;

import com.google.mlkit.common.sdkinternal.MLTaskExecutor;

import animation.FadeInListener;
import animation.FadeItemAnimator;
import animation.ItemHolder;
import com.google.android.gms.common.internal.Preconditions;
import completion.ResultSink;
import concurrent.PendingValue;
import deferred.DeferredDefaults;
import deferred.DeferredHandler;
import deferred.DeferredValue;
import com.google.common.base.Strings;
import futures.ChainedFuture;
import futures.CompleterFuture;
import com.google.common.util.concurrent.Futures;
import holder.LifecycleCheckCallbacks;
import com.google.firebase.inject.Provider;
import views.WrappedList;
import stats.LatencyFields;
import text.ValueNode;
import support.LogTask;
import tasks.FailureCompletion;
import com.google.android.gms.tasks.OnFailureListener;
import tasks.TaskResult;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.RandomAccess;
import java.util.WeakHashMap;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

// Runnable whose work is chosen by kind; target and payload are that work's arguments.
public final class TaskRunnable implements Runnable {

    /**
     * Picks the branch of run and toString. Kinds 0, 1, 3, 5, 6 and 7 have cases; any other value
     * runs the latency summary.
     */
    public final int kind;

    /**
     * First input of the job, e.g. a ValueFuture for kind 0, a TaskResult for kind 1 or a
     * TelemetryLogger for the summary.
     */
    public final Object target;

    /**
     * Second input, e.g. the ZoomRequest told of the outcome for kind 0, or the token stored as-is
     * by kind 7.
     */
    public final Object payload;

    public TaskRunnable(int kind, Object target, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    /**
     * Sets the same fields as the three-argument form, but takes payload before target.
     */
    public TaskRunnable(int kind, Object payload, Object target, boolean payloadFirst) {
        this.kind = kind;
        this.payload = payload;
        this.target = target;
    }

    /**
     * Fixes kind at 8, which run sends to its default branch with these two as logger and event
     * factory.
     */
    public TaskRunnable(TelemetryLogger logger, LogEventFactory eventFactory) {
        this.kind = 8;
        this.target = logger;
        this.payload = eventFactory;
    }

    @Override
    public final void run() {
        Throwable failure = null;
        switch (this.kind) {
            case 0:
                Object outcome = ((ValueFuture) this.target).value;
                if (outcome instanceof FailedResult) {
                    failure = ((FailedResult) outcome).exception;
                }
                if (failure == null) {
                    Object result;
                    try {
                        BaseFuture future = (ValueFuture) this.target;
                        // Only an already finished future is expected here; the
                        // IllegalStateException from an unfinished one is caught below and passed
                        // to onFailure.
                        if (!future.isDone()) {
                            throw new IllegalStateException(Strings.lenientFormat("Future was expected to be done: %s", future));
                        }
                        // Wait through interrupts, then restore the thread's interrupt flag
                        boolean interrupted = false;
                        try {
                            while (true) {
                                try {
                                    result = future.get();
                                    break;
                                } catch (InterruptedException interruption) {
                                    interrupted = true;
                                }
                            }
                        } finally {
                            if (interrupted) {
                                Thread.currentThread().interrupt();
                            }
                        }
                    } catch (ExecutionException e) {
                        ((ZoomRequest) this.payload).onFailure(e.getCause());
                        return;
                    } catch (Throwable error) {
                        ((ZoomRequest) this.payload).onFailure(error);
                        return;
                    }
                    // Success path: a ratio of at least 1.0 is applied and reported, while a
                    // smaller one, say 0.5, is ignored; busy is reset to false either way.
                    ZoomRequest request = (ZoomRequest) this.payload;
                    Float ratio = (Float) result;
                    if (ratio >= 1.0F) {
                        ZoomController controller = request.controller;
                        float floatValue = ratio;
                        // The new ratio and refresh(false) happen together under the controller's
                        // lock; report below runs after the lock is released.
                        synchronized (controller.lock) {
                            controller.zoomRatio = floatValue;
                            controller.refresh(false);
                        }
                        request.controller.report(request.key, request.detail, ratio, request.extra);
                    }
                    request.controller.busy.set(false);
                    return;
                } else {
                    ((ZoomRequest) this.payload).onFailure(failure);
                    return;
                }
            case 1:
                // The listener is read and called while holding the completion's lock, so code
                // that changes listener under that lock waits for the callback to return.
                synchronized (((FailureCompletion) this.payload).lock) {
                    OnFailureListener listener = (OnFailureListener) ((FailureCompletion) this.payload).listener;
                    if (listener != null) {
                        Exception error = ((TaskResult) this.target).getError();
                        // A failed task must carry an error; a null one throws
                        // NullPointerException here.
                        Preconditions.checkNotNull(error);
                        listener.onFailure(error);
                    }
                }
                return;
            case 3:
                // Whatever the outcome, including an exception that escapes, the finally block
                // clears input on the chained future so it no longer holds the source.
                try {
                    CompleterFuture chained = (ChainedFuture) this.payload;
                    // getDone never blocks: it throws IllegalStateException for an unfinished
                    // input, CancellationException if the input was cancelled, and
                    // ExecutionException wrapping a failure.
                    Object value = Futures.getDone((PendingValue) this.target);
                    ResultSink sink = chained.completer;
                    if (sink != null) {
                        sink.complete(value);
                    }
                    return;
                } catch (CancellationException unused) {
                    ((ChainedFuture) this.payload).cancel(false);
                    return;
                } catch (ExecutionException e) {
                    CompleterFuture failed = (ChainedFuture) this.payload;
                    Throwable cause = e.getCause();
                    ResultSink failSink = failed.completer;
                    if (failSink != null) {
                        // The underlying cause is passed on, not the wrapping exception.
                        failSink.fail(cause);
                    }
                    return;
                } finally {
                    ((ChainedFuture) this.payload).input = null;
                }
            case 5:
                // Starts a fade to full opacity over addDuration for each queued holder, then
                // empties the batch and removes it from pendingAdds.
                FadeItemAnimator itemAnimator = (FadeItemAnimator) this.payload;
                ArrayList batch = (ArrayList) this.target;
                int size = batch.size();
                for (int i = 0; i < size; i++) {
                    ItemHolder holder = (ItemHolder) batch.get(i);
                    // getClass() serves as a null check: a null animator throws
                    // NullPointerException before the holder's view is read.
                    itemAnimator.getClass();
                    View itemView = holder.itemView;
                    ViewPropertyAnimator animate = itemView.animate();
                    itemAnimator.runningAdds.add(holder);
                    animate.alpha(1.0f).setDuration(itemAnimator.addDuration).setListener(new FadeInListener(itemAnimator, holder, itemView, animate)).start();
                }
                batch.clear();
                itemAnimator.pendingAdds.remove(batch);
                return;
            case 6:
                DeferredValue deferred = (DeferredValue) this.target;
                Provider provider = (Provider) this.payload;
                // Only the first call may install a provider: any delegate other than
                // DeferredDefaults.EMPTY means one was already set, so this throws.
                if (deferred.delegate != DeferredDefaults.EMPTY) {
                    throw new IllegalStateException("provide() can be called only once.");
                }
                DeferredHandler handler;
                // Handler removal and the delegate write happen in one block on the deferred
                // value's monitor, so other code locking it sees both or neither.
                synchronized (deferred) {
                    handler = deferred.handler;
                    deferred.handler = null;
                    deferred.delegate = provider;
                }
                handler.getClass();
                return;
            // Stores payload as the callbacks' current recreating token, null included.
            case 7:
                ((LifecycleCheckCallbacks) this.target).currentlyRecreatingToken = this.payload;
                return;
            default:
                // For the aggregated barcode detection type, summarizes each key's latency samples
                // into mean, min, p25, p50, p75 and max. It posts one log event per key, then
                // drops that type's entry.
                TelemetryLogger logger = (TelemetryLogger) this.target;
                EventType eventType = EventType.AGGREGATED_ON_DEVICE_BARCODE_DETECTION;
                LogEventFactory eventFactory = (LogEventFactory) this.payload;
                HashMap pendingEvents = logger.pendingEvents;
                ListMultimapBase events = (ListMultimapBase) pendingEvents.get(eventType);
                if (events == null) {
                    return;
                }
                for (Object key : (KeySet) events.keySetView()) {
                    Collection collection = (Collection) events.backingMap.get(key);
                    if (collection == null) {
                        collection = new ArrayList(3);
                    }
                    List list = (List) collection;
                    // The samples are copied into a new ArrayList, so the sort below leaves the
                    // stored list's order untouched.
                    ArrayList latencies = new ArrayList(list instanceof RandomAccess
                            ? new RandomAccessWrappedList(events, key, list, null)
                            : new WrappedList(events, key, list, null));
                    // All five percentile calls read this ascending order, e.g. samples 30, 10, 20
                    // become 10, 20, 30, whose total of 60 gives a mean of 60 / 3 = 20.
                    Collections.sort(latencies);
                    LatencyFields summary = new LatencyFields();
                    int count = latencies.size();
                    long total = 0;
                    for (int j = 0; j < count; j++) {
                        total = (Long) latencies.get(j) + total;
                    }
                    // & Long.MAX_VALUE clears the sign bit, so every stored figure is
                    // non-negative; -1 would become Long.MAX_VALUE.
                    summary.mean = (total / ((long) latencies.size())) & Long.MAX_VALUE;
                    summary.max = Long.MAX_VALUE & TelemetryLogger.percentile(latencies, 100.0d);
                    summary.p75 = Long.MAX_VALUE & TelemetryLogger.percentile(latencies, 75.0d);
                    summary.p50 = Long.MAX_VALUE & TelemetryLogger.percentile(latencies, 50.0d);
                    summary.p25 = Long.MAX_VALUE & TelemetryLogger.percentile(latencies, 25.0d);
                    summary.min = TelemetryLogger.percentile(latencies, 0.0d) & Long.MAX_VALUE;
                    LogEvent event = eventFactory.create(key, latencies.size(), new LatencyStats(summary));
                    String label = logger.getLabel();
                    MLTaskExecutor.workerThreadExecutor().execute(new LogTask(logger, event, eventType, label, 4));
                }
                // Removing the entry makes a later run return at the null check unless the map
                // gains a new entry for this type.
                pendingEvents.remove(eventType);
                return;
        }
    }

    @Override
    public String toString() {
        // Kind 0 renders the class's simple name with the ZoomRequest appended as one node; other
        // kinds use Object's default text.
        switch (this.kind) {
            case 0:
                EncoderConfig helper = new EncoderConfig(TaskRunnable.class.getSimpleName());
                ZoomRequest request = (ZoomRequest) this.payload;
                ValueNode node = new ValueNode(20, false);
                ((ValueNode) helper.fallbackEncoder).next = node;
                helper.fallbackEncoder = node;
                node.value = request;
                return helper.toString();
            default:
                return super.toString();
        }
    }
}
