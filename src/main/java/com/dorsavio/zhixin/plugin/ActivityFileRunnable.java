/*
 * Wraps an Activity and a File in a Runnable that reports a missing file through a FileHelper
 * toast when it runs. kind 0 selects the open-file message.
 */
package com.dorsavio.zhixin.plugin;

import android.app.Activity;

import java.io.File;

public final class ActivityFileRunnable implements Runnable {
    // Selects which FileHelper method run() forwards to.
    public final int kind;
    public final Activity activity;
    public final File file;

    public ActivityFileRunnable(Activity activity, File file, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.file = file;
    }

    @Override
    public final void run() {
        // Every kind other than 0 goes to the share-file message. No value is range-checked.
        switch (this.kind) {
            case 0: {
                FileHelper.runOpenFileMissingToast(this.activity, this.file);
                break;
            }
            default: {
                FileHelper.runShareFileMissingToast(this.activity, this.file);
            }
        }
    }
}
