/*
 * Closes the sheet and hands URL and title to shareToWechatMoments with no empty-URL check; the
 * constructor lists activity before URL, unlike the sibling actions.
 */
package com.dorsavio.zhixin.plugin

import com.google.android.material.bottomsheet.BottomSheetDialog

/**
 * 分享到微信朋友圈
 */
internal class ShareToWechatMomentsAction(
    private val dialog: BottomSheetDialog,
    private val activity: NativeBrowserActivity,
    private val currentUrl: String,
    private val currentTitle: String
) : () -> Unit {

    override fun invoke() = performAction()

    fun performAction() {
        dialog.dismiss()
        activity.shareToWechatMoments(currentUrl, currentTitle)
    }
}
