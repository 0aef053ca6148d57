package com.dorsavio.zhixin

import android.graphics.Bitmap
import android.webkit.WebView
import android.webkit.WebViewClient

/** The core's client: keeps the URL of the page being shown. */
open class RustWebViewClient : WebViewClient() {
  var currentUrl: String = "about:blank"

  override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
    currentUrl = url
    super.onPageStarted(view, url, favicon)
  }
}
