package com.dorsavio.zhixin

import android.annotation.SuppressLint
import android.content.Context
import android.webkit.WebView

/** The web view the core makes; loads and scripts are posted to its thread. */
@SuppressLint("ViewConstructor")
class RustWebView(context: Context, val id: String) : WebView(context) {
  fun loadUrlMainThread(url: String) {
    post(WebViewStringRunnable(this, 0, url))
  }

  fun evalScript(script: String) {
    post(WebViewStringRunnable(this, 1, script))
  }

  companion object {
    @JvmStatic
    fun runLoadUrl(view: RustWebView, url: String) {
      view.loadUrl(url)
    }

    @JvmStatic
    fun runEvaluateScript(view: RustWebView, script: String) {
      view.evaluateJavascript(script, null)
    }
  }
}
