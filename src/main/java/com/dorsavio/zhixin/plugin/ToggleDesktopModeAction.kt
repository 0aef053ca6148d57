/*
 * Menu action that flips the activity between desktop and mobile user agents and reloads the page
 * so the new agent is sent.
 */
package com.dorsavio.zhixin.plugin

import com.google.android.material.bottomsheet.BottomSheetDialog
import android.webkit.WebSettings
import android.widget.Toast

/**
 * 切换浏览器版本（电脑版/手机版）
 */
internal class ToggleDesktopModeAction(
    private val dialog: BottomSheetDialog,
    private val activity: NativeBrowserActivity
) : () -> Unit {

    override fun invoke() = performAction()

    fun performAction() {
        dialog.dismiss()
        // Flipped first, so applyUserAgentSettings and the toast both see the new mode.
        activity.isDesktopMode = !activity.isDesktopMode
        val settings: WebSettings = activity.webView.settings
        activity.applyUserAgentSettings(settings, activity.isDesktopMode)
        activity.webView.reload()
        Toast.makeText(activity, "已切换为${if (activity.isDesktopMode) "电脑版" else "手机版"}，正在刷新...", Toast.LENGTH_SHORT).show()
    }
}
