/*
 * Receives CameraX save results for one photo file and passes follow-up work between the camera
 * executor and UI thread via CameraFileRunnable. Both the error path and showSavedPreview lower
 * pendingShotCount in continuous mode, never below zero.
 */
package com.dorsavio.zhixin.plugin

import android.graphics.Bitmap
import android.util.Log
import android.widget.Toast
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import java.io.File

/**
 * 拍照回调
 */
class TakePhotoCallback(
    private val activity: NativeCameraActivity,
    private val photoFile: File
) : ImageCapture.OnImageSavedCallback {

    override fun onError(error: ImageCaptureException) {
        Log.e("NativeCameraActivity", "Photo capture failed: ${error.message}", error)
        // Single-shot failures are only logged; in continuous mode the count change and toast are
        // posted to the UI thread.
        if (activity.isContinuousMode) {
            activity.runOnUiThread { 
                // Clamped at zero: a count of 2 becomes 1, a count of 0 stays 0.
                activity.pendingShotCount = if (activity.pendingShotCount - 1 < 0) 0 else activity.pendingShotCount - 1
                Toast.makeText(activity, "拍摄失败，请重试", Toast.LENGTH_SHORT).show()
            }
        }
    }

    override fun onCaptureStarted() {}

    override fun onCaptureProcessProgressed(progressPercentage: Int) {}
    override fun onPostviewBitmapAvailable(bitmap: Bitmap) {}

    override fun onImageSaved(output: ImageCapture.OutputFileResults) {
        // Follow-up file work runs on the camera executor, not in this callback.
        activity.cameraExecutor.execute(CameraFileRunnable(activity, 6, photoFile))
    }

    companion object {
        @JvmStatic
        fun handleSavedImage(activity: NativeCameraActivity, photoFile: File) {
            // Orientation is fixed on the calling thread before UI work is posted.
            activity.correctImageOrientation(photoFile)
            activity.runOnUiThread(CameraFileRunnable(activity, 5, photoFile))
        }

        @JvmStatic
        fun showSavedPreview(activity: NativeCameraActivity, photoFile: File) {
            if (activity.isContinuousMode) {
                activity.pendingShotCount = if (activity.pendingShotCount - 1 < 0) 0 else activity.pendingShotCount - 1
            }
            activity.currentFile = photoFile
            activity.currentIsVideo = false
            activity.showPreviewMode()
        }
    }
}
