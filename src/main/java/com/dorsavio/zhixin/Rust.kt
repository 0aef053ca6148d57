package com.dorsavio.zhixin

/** The entry points into the app's Rust core (libzhixin_app_lib). */
object Rust {
  init {
    System.loadLibrary("zhixin_app_lib")
  }

  /** Activity create: the core makes the web view, hands it to setWebView, loads the plugins and the page. */
  @JvmStatic external fun onCreate(activity: WryActivity)

  @JvmStatic external fun onFirstActivityCreate()

  @JvmStatic external fun onFirstActivityCreateWry()

  /** A message the page posted through `window.ipc.postMessage`. */
  @JvmStatic external fun ipc(webView: RustWebView, url: String, message: String)
}
