/*
 * Wraps an Activity and an Exception in a Runnable so that one of three FileHelper error toasts
 * can be shown later by whatever runs it. kind picks the toast.
 */
package com.dorsavio.zhixin.plugin;

import android.app.Activity;

public final class ActivityErrorRunnable implements Runnable {
    // Selects which FileHelper method run() forwards to.
    public final int kind;
    public final Activity activity;
    public final Exception error;

    public ActivityErrorRunnable(Activity activity, Exception error, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.error = error;
    }

    @Override
    public final void run() {
        // Any kind other than 0 or 1, including negative values, falls through to the share-file
        // error toast.
        switch (this.kind) {
            case 0: {
                FileHelper.runOpenFileErrorToast(this.activity, this.error);
                break;
            }
            case 1: {
                FileHelper.runInstallErrorToast(this.activity, this.error);
                break;
            }
            default: {
                FileHelper.runShareFileErrorToast(this.activity, this.error);
            }
        }
    }
}
