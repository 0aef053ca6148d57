package com.dorsavio.zhixin.plugin

import K3.n_2
import android.text.TextUtils

internal class ShareToTtclowAction(
    private val dialog: n_2,
    private val currentUrl: String,
    private val activity: NativeBrowserActivity,
    private val currentTitle: String
) : () -> Unit {

    override fun invoke() = performAction()

    /**
     * Same flow as the chat share, under the on_browser_share_to_ttclow event. An empty URL only
     * closes the dialog.
     */
    fun performAction() {
        dialog.dismiss()
        if (!TextUtils.isEmpty(currentUrl)) {
            activity.dispatchFrontendEvent("on_browser_share_to_ttclow", activity.buildBrowserData(currentUrl, currentTitle))
        }
    }
}
