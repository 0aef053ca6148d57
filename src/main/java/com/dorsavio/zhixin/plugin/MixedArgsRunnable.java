/*
 * Defers one of four calls whose argument types depend on kind, holding the arguments as untyped
 * Objects and casting them in run. Kind 0 loads an avatar, 1 shows the wakeup overlay, 2 attaches
 * a layout listener, and any other kind saves a captured camera file.
 */
package com.dorsavio.zhixin.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import app.tauri.plugin.Plugin;

import kotlin.jvm.functions.Function1;

import java.io.File;

public final class MixedArgsRunnable implements Runnable {
    // Selects which target method run() forwards to.
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;

    /**
     * Parameters arrive in the order third, first, second and are stored by name. Callers must
     * match that order to the casts in run, or a ClassCastException surfaces only when run
     * executes.
     */
    public MixedArgsRunnable(Object third, Object first, Object second, int kind) {
        this.kind = kind;
        this.third = third;
        this.first = first;
        this.second = second;
    }

    /**
     * Typed shortcut that fixes kind to 1, so the overlay case cannot receive arguments of the
     * wrong type.
     */
    public MixedArgsRunnable(Context context, Intent intent, String text) {
        this.kind = 1;
        this.first = context;
        this.second = intent;
        this.third = text;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                // third and first are both cast to String here, so swapping them at construction
                // is not caught by any cast.
                CallWakeupHelper.resolveAndLoadAvatar((String)this.third, (String)this.first, (Function1)this.second);
                break;
            }
            case 1: {
                CallWakeupHelper.showOverlayFromWakeup((Context)this.first, (Intent)this.second, (String)this.third);
                break;
            }
            case 2: {
                DisplayPostureHelper.attachLayoutListener((Activity)this.third, (Plugin)this.first, (WebView)this.second);
                break;
            }
            default: {
                NativeCameraActivity.saveCapturedFile((NativeCameraActivity)this.third, (File)this.first, (Function1)this.second);
            }
        }
    }
}
