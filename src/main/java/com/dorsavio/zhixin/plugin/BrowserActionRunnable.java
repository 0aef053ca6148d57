/*
 * Packs a NativeBrowserActivity and an action code into a Runnable, so progress-bar, reload and
 * redirect-watchdog steps can be scheduled and later run against that activity.
 */
package com.dorsavio.zhixin.plugin;

public final class BrowserActionRunnable implements Runnable {
    // Selects which NativeBrowserActivity method run() forwards to.
    public final int kind;
    public final NativeBrowserActivity activity;

    public BrowserActionRunnable(NativeBrowserActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Codes 0 to 2 each map to one step. Every other value, not only 3, fires the redirect
        // watchdog.
        switch (this.kind) {
            case 0: {
                NativeBrowserActivity.hideProgressBar(this.activity);
                break;
            }
            case 1: {
                NativeBrowserActivity.reloadInitialUrl(this.activity);
                break;
            }
            case 2: {
                NativeBrowserActivity.hideProgressBarAfterFade(this.activity);
                break;
            }
            default: {
                NativeBrowserActivity.onRedirectWatchdogFired(this.activity);
            }
        }
    }
}
