package com.dorsavio.zhixin.plugin;

import A3.K2_2;
import A3.U4_2;
import A3.g4_2;

import android.content.Context;
import android.hardware.camera2.CameraDevice;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.webkit.ValueCallback;

import app.tauri.plugin.Invoke;

import g2.O_2;
import g2.g0_2;
import g2.h0_2;
import g2.i0_2;
import g2.m0_2;
import g2.r0_2;
import g2.t0_2;

import h1.d0_2;

import i4.l0_2;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Locale;

import k1.p_2;

import o1.C_2;

import p1.S_2;
import p1.v_2;
import p1.z_2;

import app.camera.B_2;
import app.camera.E0_2;
import app.camera.N_2;

import w1.g_2;

/**
 * One Runnable shared by many posted tasks. kind picks the case, and payload must be the type that
 * case casts to, or run throws ClassCastException.
 */
public final class DispatchRunnable implements Runnable {
    public final Object payload;
    public final int kind;

    public DispatchRunnable(int kind, Object payload) {
        this.kind = kind;
        this.payload = payload;
    }

    public DispatchRunnable(U4_2 owner, boolean flag) {
        this.kind = 5;
        this.payload = owner;
    }

    public DispatchRunnable(z_2 target, S_2 message) {
        this.kind = 21;
        this.payload = message;
    }

    @Override
    public void run() {
        switch (this.kind) {
            case 0 -> WebViewCompatHelper.deliverNullValue((ValueCallback) this.payload);
            case 1 -> ZhixinPlugin.runStopProximitySensor((Invoke) this.payload);
            case 2 -> {
                d.j_2 holder = (d.j_2) this.payload;
                Runnable pending = holder.b;
                // holder.b is cleared only after it returns. If it throws, it stays set and runs
                // again on the next post.
                if (pending != null) {
                    pending.run();
                    holder.b = null;
                }
            }
            case 3 -> d.n_2.a((d.n_2) this.payload);
            case 4 -> {
                e0.c_2 source = (e0.c_2) this.payload;
                // State 1 runs the stop sequence. State 2 only logs, because the source is already
                // released. Any other state does nothing.
                int state = B_2.l(source.g);
                if (state == 1) {
                    source.d(1);
                    source.f();
                } else if (state == 2) {
                    A3.q_2.g("AudioSource", "AudioSource is released. Calling stop() is a no-op.");
                }
            }
            case 5 -> {
                ((U4_2) this.payload).getClass();
            }
            case 6 -> {
                b0.u_2 owner = (b0.u_2) this.payload;
                e0.c_2 source = owner.a;
                // q is set before the state check, so it is recorded even when a() is skipped.
                source.q = true;
                if (source.g == 2) {
                    source.a();
                }
            }
            case 7 -> ((g0_2) this.payload).a();
            case 8 -> {
                h0_2 step = (h0_2) this.payload;
                try {
                    if (!step.d.u) {
                        step.d.g();
                        // w is added to c before m is released and replaced.
                        step.c += step.d.w;
                        step.d.m.release();
                        step.d.k = false;
                        i0_2 current = step.d;
                        int index = current.l;
                        l0_2 items = current.a;
                        int next = index + 1;
                        current.l = next;
                        // Wraps to the first item and counts one more pass. For example, with 3
                        // items and l at 2, l becomes 0 and q grows by 1.
                        if (next == items.d) {
                            step.d.l = 0;
                            step.d.q++;
                        }
                        g2.x_2 item = (g2.x_2) items.get(step.d.l);
                        Looper looper = Looper.myLooper();
                        // On a thread without a looper, myLooper() returns null. This call then
                        // throws NullPointerException, which the catch below handles.
                        looper.getClass();
                        step.d.m = step.d.b.f(item, looper, step.d, step.d.c);
                        step.d.m.start();
                    }
                } catch (RuntimeException e) {
                    // Runtime failures are reported through d.c with code 1000 instead of
                    // propagating.
                    step.d.c(O_2.a(1000, e));
                }
            }
            // quitSafely lets messages that are already due finish, then stops the looper.
            case 9 -> ((HandlerThread) this.payload).quitSafely();
            case 10 -> {
                m0_2 muxer = (m0_2) ((B.y_2) this.payload).b;
                // d appears in the error text. For example, d of 10000 reads "no output sample
                // written in the last 10000 milliseconds".
                long timeoutMs = muxer.d;
                LinkedHashMap traces = o1.h_2.a;
                synchronized (o1.h_2.class) {
                }
                Locale locale = Locale.US;
                O_2 error = new O_2("Muxer error", new IllegalStateException("Abort: no output sample written in the last " + timeoutMs + " milliseconds. DebugTrace: \"Tracing disabled\""), 7002, 0);
                r0_2 owner = muxer.r;
                owner.getClass();
                owner.c();
                k1.x_2 handler = owner.j;
                handler.getClass();
                k1.w_2 message = k1.x_2.b();
                message.a = handler.a.obtainMessage(4, 2, 0, error);
                message.b();
            }
            case 11 -> ((i0.z_2) this.payload).a();
            case 12 -> {
                p_2 listener = (p_2) this.payload;
                w1.f_2 owner = (w1.f_2) listener.a.get();
                // When get() returns null, nothing is updated.
                if (owner != null) {
                    int networkType = listener.c.b();
                    g_2 meter = owner.a;
                    synchronized (meter) {
                        int previousType = meter.n;
                        // Updates only when no type is recorded yet (0) or e is set, and also when
                        // the type changed or no country is cached.
                        if ((previousType == 0 || meter.e) && (previousType != networkType || meter.o == null)) {
                            meter.n = networkType;
                            if (networkType != 1 && networkType != 0 && networkType != 8) {
                                if (meter.o == null) {
                                    Context context = meter.a;
                                    int apiLevel = k1.z_2.a;
                                    String countryIso;
                                    TelephonyManager telephonyManager;
                                    String networkCountryIso;
                                    // The country comes from the telephony network ISO when
                                    // present and non-empty, and otherwise from the default
                                    // locale. It is computed once and kept in o.
                                    if (context != null
                                            && (telephonyManager = (TelephonyManager) context.getSystemService("phone")) != null
                                            && !TextUtils.isEmpty(networkCountryIso = telephonyManager.getNetworkCountryIso())) {
                                        countryIso = g4_2.c(networkCountryIso);
                                    } else {
                                        countryIso = g4_2.c(Locale.getDefault().getCountry());
                                    }
                                    meter.o = countryIso;
                                }
                                meter.l = meter.a(networkType);
                                meter.d.getClass();
                                long elapsedRealtime = SystemClock.elapsedRealtime();
                                // The gap is 0 when g is 0. The long difference is narrowed to
                                // int, so gaps above Integer.MAX_VALUE ms (about 24.8 days) wrap.
                                int sampleElapsed = meter.g > 0 ? (int) (elapsedRealtime - meter.h) : 0;
                                meter.b(meter.i, meter.l, sampleElapsed);
                                // Starts a fresh sampling window: the timestamp is reset, the
                                // counters are zeroed, and the sample history is emptied.
                                meter.h = elapsedRealtime;
                                meter.i = 0L;
                                meter.k = 0L;
                                meter.j = 0L;
                                w1.n_2 samples = meter.f;
                                samples.a.clear();
                                samples.c = -1;
                                samples.d = 0;
                                samples.e = 0;
                            }
                        }
                    }
                }
            }
            case 13 -> ((M.i) this.payload).a();
            case 14 -> ((H.h0_2) this.payload).e();
            case 15 -> ((d0_2) this.payload).p();
            case 16 -> {
                C_2 owner = (C_2) this.payload;
                ((A.e_2) owner.a).d(new o1.A_2(owner, 4), true);
            }
            case 17 -> {
                t0_2 graph = (t0_2) this.payload;
                try {
                    graph.c.v(k1.a_2.C());
                } catch (Exception e) {
                    // A failed release is logged, not thrown.
                    k1.a_2.y("MultiInputVG", "Error releasing GlObjectsProvider", e);
                }
            }
            case 18 -> {
                T1.g_2 registration = (T1.g_2) this.payload;
                ((Context) registration.b).unregisterReceiver((p1.a_2) registration.c);
            }
            case 19 -> {
                p1.a_2 receiver = (p1.a_2) this.payload;
                // K(3, false) runs only while receiver.c.a is true.
                if (receiver.c.a) {
                    receiver.a.a.K(3, false);
                }
            }
            case 20 -> {
                v_2 player = (v_2) this.payload;
                G.l_2 audio = player.B;
                Context context = player.e;
                int apiLevel = k1.z_2.a;
                // The new session id is stored in audio.f before the task carrying it is posted
                // through audio.c.
                Integer sessionId = (Integer) (audio.f = i1.c_2.a(context).generateAudioSessionId());
                ((k1.x_2) audio.c).c(new i0.u_2(9, audio, sessionId));
            }
            case 21 -> {
                S_2 message = (S_2) this.payload;
                try {
                    if (false) {
                        throw (p1.j_2) null;
                    }
                    synchronized (message) {
                    }
                    try {
                        message.a.a(message.c, message.d);
                    } finally {
                        // Runs whether or not delivery throws.
                        message.a(true);
                    }
                } catch (p1.j_2 e) {
                    k1.a_2.y("ExoPlayerImplInternal", "Unexpected error delivering message on external thread.", e);
                    throw new RuntimeException(e);
                }
            }
            case 22 -> {
                q1.d_2 collector = (q1.d_2) this.payload;
                collector.A(collector.w(), 1028, new o1.a_2(20));
                collector.f.d();
            }
            case 23 -> ((CameraDevice) this.payload).close();
            case 24 -> {
                androidx.fragment.app.i operation = (androidx.fragment.app.i) this.payload;
                // Nothing happens once operation.b is set. Otherwise c() decides between K(true)
                // and L(true).
                if (!operation.b) {
                    K2_2.f(null, ((u.C_2) operation.d).f.L_3 == 8 || ((u.C_2) operation.d).f.L_3 == 7);
                    if (((u.C_2) operation.d).c()) {
                        ((u.C_2) operation.d).f.K(true);
                    } else {
                        ((u.C_2) operation.d).f.L(true);
                    }
                }
            }
            case 25 -> ((N_2) this.payload).i.c();
            case 26 -> ((B.d0_2) this.payload).clear();
            case 27 -> {
                u.h0_2 batch = (u.h0_2) this.payload;
                // b is handed to i under the batch.a lock. b is cleared even if i throws, so a
                // failed batch is dropped, not retried.
                synchronized (batch.a) {
                    if (!batch.b.isEmpty()) {
                        try {
                            batch.i(batch.b);
                        } finally {
                            batch.b.clear();
                        }
                    }
                }
            }
            case 28 -> {
                Iterator it = ((LinkedHashSet) this.payload).iterator();
                while (it.hasNext()) {
                    E0_2 entry = (E0_2) it.next();
                    // A null entry fails here with NullPointerException, which stops the remaining
                    // entries.
                    entry.getClass();
                    entry.c(entry);
                }
            }
            // Any kind above 28 expects a v.q_2 payload.
            default -> ((v.q_2) this.payload).b.onCameraAccessPrioritiesChanged();
        }
    }
}
