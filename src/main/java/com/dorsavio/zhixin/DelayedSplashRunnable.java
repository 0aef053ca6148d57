package com.dorsavio.zhixin;

import android.app.Activity;

import o1.D_2;

/**
 * The constructor fixes kind. The (time, Activity) form runs SplashScreen.onHardTimeout. The (D_2,
 * time) form passes time to target.j.u.
 */
public final class DelayedSplashRunnable implements Runnable {
    public final Object target;
    public final long time;
    public final int kind;

    public DelayedSplashRunnable(long time, Activity target) {
        this.kind = 0;
        this.time = time;
        this.target = target;
    }

    public DelayedSplashRunnable(D_2 target, long time) {
        this.kind = 1;
        this.target = target;
        this.time = time;
    }

    @Override
    public void run() {
        switch (this.kind) {
            case 0 -> {
                Activity target = (Activity) this.target;
                SplashScreen.onHardTimeout(this.time, target);
            }
            default -> {
                D_2 target = (D_2) this.target;
                target.j.u(this.time);
            }
        }
    }
}
