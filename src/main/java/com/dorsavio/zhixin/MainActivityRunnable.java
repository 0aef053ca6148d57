package com.dorsavio.zhixin;

// Runnable that dispatches to one of two MainActivity actions by mode
public final class MainActivityRunnable implements Runnable {
    public final int mode;
    public final MainActivity activity;

    public MainActivityRunnable(MainActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void run() {
        // Mode 0 runs runHideOnMain; every other value, not only 1, runs runInitVendorPush.
        switch (mode) {
            case 0: MainActivity.runHideOnMain(activity); break;
            default: MainActivity.runInitVendorPush(activity); break;
        }
    }
}
