/*
 * Defers a file operation on a captured file: deleting, opening in the gallery, media scanning,
 * rotating, compressing, or handing it to TakePhotoCallback for preview or saving. The constructor
 * takes kind between activity and file, unlike the sibling runnables, so argument order at call
 * sites matters.
 */
package com.dorsavio.zhixin.plugin;

import java.io.File;

public final class CameraFileRunnable implements Runnable {
    // Selects which target method run() forwards to.
    public final int kind;
    public final NativeCameraActivity activity;
    public final File file;

    public CameraFileRunnable(NativeCameraActivity activity, int kind, File file) {
        this.kind = kind;
        this.activity = activity;
        this.file = file;
    }

    @Override
    public final void run() {
        // Codes 0 to 4 call NativeCameraActivity and 5 calls TakePhotoCallback's preview. Every
        // other value goes to handleSavedImage.
        switch (this.kind) {
            case 0: {
                NativeCameraActivity.deleteTempFile(this.activity, this.file);
                break;
            }
            case 1: {
                NativeCameraActivity.openFileInGallery(this.activity, this.file);
                break;
            }
            case 2: {
                NativeCameraActivity.scanMediaFile(this.activity, this.file);
                break;
            }
            case 3: {
                NativeCameraActivity.rotateImageFile(this.activity, this.file);
                break;
            }
            case 4: {
                NativeCameraActivity.compressImageFile(this.activity, this.file);
                break;
            }
            case 5: {
                TakePhotoCallback.showSavedPreview(this.activity, this.file);
                break;
            }
            default: {
                TakePhotoCallback.handleSavedImage(this.activity, this.file);
            }
        }
    }
}
