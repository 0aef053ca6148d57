package com.dorsavio.zhixin.plugin

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.webkit.ValueCallback
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.webkit.WebViewCompat

/**
 * Guards the start against a system WebView the app cannot use: no WebView provider installed, or
 * one whose native code does not load in this process. Then fallback mode is on and a native panel
 * replaces the page.
 */
object WebViewCompatHelper {
    private const val TAG = "WebViewCompatHelper"
    private const val WEBVIEW_PACKAGE = "com.google.android.webview"

    @Volatile
    private var fallbackMode = false

    /** Probes the WebView provider before the first web view is made (before super.onCreate). */
    @JvmStatic
    fun ensureWebViewAbiCompat(activity: Activity) {
        fallbackMode = try {
            val provider = WebViewCompat.getCurrentWebViewPackage(activity)
            if (provider == null) {
                Log.w(TAG, "No WebView provider installed, fallback mode on")
                true
            } else {
                // Loads the provider's native library, which fails when its ABI does not match.
                WebSettings.getDefaultUserAgent(activity)
                Log.i(TAG, "WebView provider ${provider.packageName} ${provider.versionName}")
                false
            }
        } catch (t: Throwable) {
            Log.e(TAG, "WebView provider failed to load, fallback mode on", t)
            true
        }
    }

    @JvmStatic
    fun isFallbackModeActive(): Boolean = fallbackMode

    /** In fallback mode, covers the web view with a panel that explains it and offers the WebView update. */
    @JvmStatic
    fun attachFallbackUiIfNeeded(activity: Activity, webView: WebView) {
        if (!fallbackMode) return
        val content = activity.findViewById<ViewGroup>(android.R.id.content) ?: return
        if (content.findViewWithTag<View>(TAG) != null) return
        webView.visibility = View.GONE
        val dp = { v: Float -> TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, activity.resources.displayMetrics).toInt() }
        val panel = LinearLayout(activity).apply {
            tag = TAG
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            setBackgroundColor(Color.WHITE)
            setPadding(dp(32f), dp(32f), dp(32f), dp(32f))
            isClickable = true
            layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
        panel.addView(TextView(activity).apply {
            text = "系统 WebView 不可用"
            setTextColor(Color.BLACK)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f)
            gravity = Gravity.CENTER
        })
        panel.addView(TextView(activity).apply {
            text = "请安装或更新 Android System WebView 后重新打开应用。"
            setTextColor(Color.DKGRAY)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
            gravity = Gravity.CENTER
            setPadding(0, dp(12f), 0, dp(24f))
        })
        panel.addView(Button(activity).apply {
            text = "更新 WebView"
            setOnClickListener {
                try {
                    activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$WEBVIEW_PACKAGE")))
                } catch (t: Throwable) {
                    Log.w(TAG, "No app store to open", t)
                }
            }
        })
        content.addView(panel)
    }

    /** Answers a value callback with null, for a web view that can give no value. */
    @JvmStatic
    fun <T> deliverNullValue(callback: ValueCallback<T>) {
        callback.onReceiveValue(null)
    }
}
