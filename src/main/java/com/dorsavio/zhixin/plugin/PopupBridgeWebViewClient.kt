/*
 * Routes every navigation of a popup WebView through NativeBrowserActivity.interceptPopupUrl,
 * passing the same hasDispatched flag object each time so state set in one callback is seen by the
 * next.
 */
package com.dorsavio.zhixin.plugin

import android.graphics.Bitmap
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import kotlin.jvm.internal.Ref

/**
 * 弹窗 WebView 的 client：所有导航都经
 * [NativeBrowserActivity.interceptPopupUrl] 判断是否拦截。
 */
class PopupBridgeWebViewClient(
    private val hasDispatched: Ref.BooleanRef,
    private val activity: NativeBrowserActivity,
    private val popupView: WebView
) : WebViewClient() {

    /**
     * Returning true cancels the load in the popup; both overloads are kept so older and newer
     * WebView versions take the same path.
     */
    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        return NativeBrowserActivity.interceptPopupUrl(hasDispatched, activity, popupView, request.url?.toString())
    }

    @Suppress("DEPRECATION")
    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
        return NativeBrowserActivity.interceptPopupUrl(hasDispatched, activity, popupView, url)
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        // 兜底：页面开始加载时若被拦截，就停止弹窗内继续加载。
        if (NativeBrowserActivity.interceptPopupUrl(hasDispatched, activity, popupView, url)) {
            try {
                // Any error from stopping is ignored.
                view?.stopLoading()
            } catch (_: Throwable) {
            }
        }
    }
}
