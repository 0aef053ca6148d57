/*
 * Menu action that closes the sheet and, unless the URL is empty, passes URL and title to the
 * activity's shareToSystem.
 */
package com.dorsavio.zhixin.plugin

import com.google.android.material.bottomsheet.BottomSheetDialog
import android.text.TextUtils

/**
 * 分享到系统
 */
internal class ShareToSystemAction(
    private val dialog: BottomSheetDialog,
    private val currentUrl: String,
    private val activity: NativeBrowserActivity,
    private val currentTitle: String
) : () -> Unit {

    override fun invoke() = performAction()

    fun performAction() {
        // Closes even when nothing is shared.
        dialog.dismiss()
        if (!TextUtils.isEmpty(currentUrl)) {
            activity.shareToSystem(currentUrl, currentTitle)
        }
    }
}
