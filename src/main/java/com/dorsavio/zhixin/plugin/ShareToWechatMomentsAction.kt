package com.dorsavio.zhixin.plugin

import K3.n_2

/**
 * 分享到微信朋友圈
 */
internal class ShareToWechatMomentsAction(
    private val dialog: n_2,
    private val activity: NativeBrowserActivity,
    private val currentUrl: String,
    private val currentTitle: String
) : () -> Unit {

    override fun invoke() = performAction()

    /**
     * Closes the dialog first. The URL is passed on even when it is empty.
     */
    fun performAction() {
        dialog.dismiss()
        activity.shareToWechatMoments(currentUrl, currentTitle)
    }
}
