package com.dorsavio.zhixin

import android.webkit.JavascriptInterface

/** The page's `window.ipc`: each posted message goes to the core. */
class Ipc(private val webView: RustWebView, private val webViewClient: RustWebViewClient) {
  @JavascriptInterface
  fun postMessage(message: String?) {
    message?.let { Rust.ipc(webView, webViewClient.currentUrl, it) }
  }
}
