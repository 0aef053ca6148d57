/*
 * Runs one of three Context-bound tasks: showing the wakeup overlay after unlock, or writing the
 * ART profile either directly or on a new background thread.
 */
package com.dorsavio.zhixin.plugin;

import android.content.Context;

import androidx.profileinstaller.ProfileInstaller;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class ContextTaskRunnable implements Runnable {
    // Selects which action run() performs.
    public final int kind;
    public final Context context;

    public ContextTaskRunnable(Context context, int kind) {
        this.kind = kind;
        this.context = context;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                CallWakeupHelper.showOverlayAfterUnlock(this.context);
                break;
            }
            case 1: {
                // Re-posts the work onto a single background thread.
                new ThreadPoolExecutor(0, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<>()).execute(new ContextTaskRunnable(this.context, 2));
                break;
            }
            default: {
                ProfileInstaller.writeProfile(this.context);
            }
        }
    }
}
