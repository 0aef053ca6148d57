/*
 * Copies the browser's current URL to the system clipboard as plain text from a bottom-sheet menu
 * item, closing the sheet first.
 */
package com.dorsavio.zhixin.plugin

import com.google.android.material.bottomsheet.BottomSheetDialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.text.TextUtils
import android.widget.Toast

/**
 * 复制链接
 */
internal class CopyLinkAction(
    private val dialog: BottomSheetDialog,
    private val currentUrl: String,
    private val activity: NativeBrowserActivity
) : () -> Unit {

    override fun invoke() = performAction()

    fun performAction() {
        dialog.dismiss()
        if (!TextUtils.isEmpty(currentUrl)) {
            // The cast yields null if the service is missing; the copy is then skipped but the
            // toast still shows.
            val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
            val clip = ClipData.newPlainText("URL", currentUrl)
            clipboard?.setPrimaryClip(clip)
            Toast.makeText(activity, "链接已复制到剪贴板", Toast.LENGTH_SHORT).show()
        }
    }
}
