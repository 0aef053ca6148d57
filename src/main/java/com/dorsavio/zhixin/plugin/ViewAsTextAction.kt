/*
 * Closes the sheet and sends URL, title and the file name from the URL path to the frontend as an
 * on_browser_view_as_text event.
 */
package com.dorsavio.zhixin.plugin

import com.google.android.material.bottomsheet.BottomSheetDialog
import android.net.Uri

/**
 * 以文本形式查看
 */
internal class ViewAsTextAction(
    private val dialog: BottomSheetDialog,
    private val currentUrl: String,
    private val activity: NativeBrowserActivity,
    private val currentTitle: String
) : () -> Unit {

    override fun invoke() = performAction()

    fun performAction() {
        dialog.dismiss()
        val name = try { Uri.parse(currentUrl).lastPathSegment } catch (_: Exception) { "" } ?: ""
        activity.dispatchFrontendEvent("on_browser_view_as_text", activity.buildBrowserData(currentUrl, currentTitle, name))
    }
}
