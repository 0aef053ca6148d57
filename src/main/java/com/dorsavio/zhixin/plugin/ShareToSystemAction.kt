package com.dorsavio.zhixin.plugin

import K3.n_2
import android.text.TextUtils

/**
 * 分享到系统
 */
internal class ShareToSystemAction(
    private val dialog: n_2,
    private val currentUrl: String,
    private val activity: NativeBrowserActivity,
    private val currentTitle: String
) : () -> Unit {

    override fun invoke() = performAction()

    /**
     * With an empty URL the dialog still closes, but nothing is shared.
     */
    fun performAction() {
        dialog.dismiss()
        if (!TextUtils.isEmpty(currentUrl)) {
            activity.shareToSystem(currentUrl, currentTitle)
        }
    }
}
