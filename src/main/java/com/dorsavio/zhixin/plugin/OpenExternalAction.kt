package com.dorsavio.zhixin.plugin

import com.google.android.material.bottomsheet.BottomSheetDialog
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.util.Log
import android.widget.Toast
import androidx.core.content.FileProvider

/**
 * 使用系统浏览器打开
 */
internal class OpenExternalAction(
    private val dialog: BottomSheetDialog,
    private val currentUrl: String,
    private val activity: NativeBrowserActivity
) : () -> Unit {

    override fun invoke() = performAction()

    fun performAction() {
        dialog.dismiss()
        if (!TextUtils.isEmpty(currentUrl)) {
            if (currentUrl.startsWith("file://")) {
                try {
                    // A null path becomes an empty File, which fails exists() and so reaches the
                    // toast below.
                    val file = java.io.File(Uri.parse(currentUrl).path ?: "")
                    if (file.exists()) {
                        // The authority must match a FileProvider declared in the manifest, or
                        // getUriForFile throws and is caught below.
                        val uri = FileProvider.getUriForFile(activity, "${activity.packageName}.fileprovider", file)
                        val intent = Intent(Intent.ACTION_VIEW).apply {
                            setDataAndType(uri, "text/html")
                            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        }
                        activity.startActivity(intent)
                        // Returning here skips the toast, which is shown only when the file is
                        // missing or the hand-off threw.
                        return
                    }
                } catch (e: Exception) { Log.w("NativeBrowser", "FileProvider open error: ${e.message}") }
                Toast.makeText(activity, "本地文件已在内置安全浏览器中展示", Toast.LENGTH_SHORT).show()
            } else {
                try {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(currentUrl)).apply { addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) }
                    // Fails when no app can handle the URL; the exception message goes into the
                    // toast.
                    activity.startActivity(intent)
                } catch (e: Exception) {
                    Toast.makeText(activity, "无法打开系统浏览器: ${e.message}", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }
}
