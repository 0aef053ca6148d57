/*
 * Captures a time value and an activity when built, so a later run passes both unchanged to
 * SplashScreen.onHardTimeout.
 */
package com.dorsavio.zhixin;

import android.app.Activity;

/**
 * The constructor fixes kind. The (time, Activity) form runs SplashScreen.onHardTimeout.
 */
public final class DelayedSplashRunnable implements Runnable {
    public final Activity target;
    public final long time;
    public final int kind;

    public DelayedSplashRunnable(long time, Activity target) {
        this.kind = 0;
        this.time = time;
        this.target = target;
    }

    @Override
    public void run() {
        // The switch has no default, so a kind other than 0 would run nothing.
        switch (this.kind) {
            case 0 -> SplashScreen.onHardTimeout(this.time, this.target);
        }
    }
}
