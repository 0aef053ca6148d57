package com.dorsavio.zhixin.plugin;

import android.app.Activity;

import app.tauri.plugin.Invoke;

/**
 * Parameter order selects the action. (Activity, String, Invoke) preloads the environment.
 * (Invoke, Activity, String) launches one-click login with text as the SDK secret.
 */
public final class OneClickLoginRunnable implements Runnable {
    public final Activity activity;
    public final String text;
    public final Invoke invoke;
    public final int kind;

    public OneClickLoginRunnable(Activity activity, String sdkSecret, Invoke invoke) {
        this.kind = 0;
        this.activity = activity;
        this.text = sdkSecret;
        this.invoke = invoke;
    }

    /**
     * Both constructors take the same types, so swapping the argument order silently switches the
     * action.
     */
    public OneClickLoginRunnable(Invoke invoke, Activity activity, String sdkSecret) {
        this.kind = 1;
        this.invoke = invoke;
        this.activity = activity;
        this.text = sdkSecret;
    }

    @Override
    public void run() {
        switch (this.kind) {
            case 0 -> OneClickLoginHelper.INSTANCE.checkAndPreload(this.activity, this.text, this.invoke);
            default -> OneClickLoginHelper.INSTANCE.startOneClickLogin(this.activity, this.text, this.invoke);
        }
    }
}
