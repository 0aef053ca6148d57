/*
 * Runs one of two deferred actions on a single Object payload, casting it to the type that the
 * chosen kind needs.
 */
package com.dorsavio.zhixin.plugin;

import android.webkit.ValueCallback;

import app.tauri.plugin.Invoke;

public final class DispatchRunnable implements Runnable {
    public final Object payload;
    public final int kind;

    public DispatchRunnable(int kind, Object payload) {
        this.kind = kind;
        this.payload = payload;
    }

    @Override
    public void run() {
        // There is no default, so any other kind does nothing, and a payload of the wrong type
        // throws ClassCastException.
        switch (this.kind) {
            case 0 -> WebViewCompatHelper.deliverNullValue((ValueCallback) this.payload);
            case 1 -> ZhixinPlugin.runStopProximitySensor((Invoke) this.payload);
        }
    }
}
