/*
 * Menu action that closes the sheet and, for a non-empty URL, sends URL and title to the frontend
 * as an on_browser_share_to_ttclow event.
 */
package com.dorsavio.zhixin.plugin

import com.google.android.material.bottomsheet.BottomSheetDialog
import android.text.TextUtils

internal class ShareToTtclowAction(
    private val dialog: BottomSheetDialog,
    private val currentUrl: String,
    private val activity: NativeBrowserActivity,
    private val currentTitle: String
) : () -> Unit {

    override fun invoke() = performAction()

    fun performAction() {
        dialog.dismiss()
        if (!TextUtils.isEmpty(currentUrl)) {
            activity.dispatchFrontendEvent("on_browser_share_to_ttclow", activity.buildBrowserData(currentUrl, currentTitle))
        }
    }
}
