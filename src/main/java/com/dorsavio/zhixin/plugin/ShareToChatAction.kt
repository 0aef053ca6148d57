package com.dorsavio.zhixin.plugin

import K3.n_2
import android.text.TextUtils

/**
 * 发送给聊天
 */
internal class ShareToChatAction(
    private val dialog: n_2,
    private val currentUrl: String,
    private val activity: NativeBrowserActivity,
    private val currentTitle: String
) : () -> Unit {

    override fun invoke() = performAction()

    /**
     * The dialog closes before the empty check, so an empty URL just closes it and sends no event.
     */
    fun performAction() {
        dialog.dismiss()
        if (!TextUtils.isEmpty(currentUrl)) {
            activity.dispatchFrontendEvent("on_browser_share_to_chat", activity.buildBrowserData(currentUrl, currentTitle))
        }
    }
}
