/*
 * Carries a captured Bitmap into a Runnable so that NativeCameraActivity can apply, save or
 * preview it when the Runnable runs. That may be on a different thread from the one that produced
 * the bitmap.
 */
package com.dorsavio.zhixin.plugin;

import android.graphics.Bitmap;

public final class CameraBitmapRunnable implements Runnable {
    // Selects which NativeCameraActivity method run() forwards to.
    public final int kind;
    public final NativeCameraActivity activity;
    public final Bitmap bitmap;

    public CameraBitmapRunnable(NativeCameraActivity activity, Bitmap bitmap, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.bitmap = bitmap;
    }

    @Override
    public final void run() {
        // 0 applies the bitmap and 1 saves it. Every other value shows the preview.
        switch (this.kind) {
            case 0: {
                NativeCameraActivity.applyCapturedBitmap(this.activity, this.bitmap);
                break;
            }
            case 1: {
                NativeCameraActivity.saveCapturedBitmap(this.activity, this.bitmap);
                break;
            }
            default: {
                NativeCameraActivity.showCapturedPreview(this.activity, this.bitmap);
            }
        }
    }
}
