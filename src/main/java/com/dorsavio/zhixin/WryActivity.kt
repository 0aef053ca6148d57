package com.dorsavio.zhixin

import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ProcessLifecycleOwner

/**
 * wry's activity: at create the Rust core makes the web view and hands it over through setWebView,
 * which calls onWebViewCreate. Permission requests and activity results come back through the
 * launchers registered here.
 */
abstract class WryActivity : AppCompatActivity() {
  private lateinit var mWebView: RustWebView
  private var permissionsCallback: ((Map<String, Boolean>) -> Unit)? = null
  private var activityResultCallback: ((ActivityResult) -> Unit)? = null

  @Suppress("UNCHECKED_CAST")
  private val permissionsLauncher =
    registerForActivityResult(
      ActivityResultContracts.RequestMultiplePermissions(),
      WryResultCallback(this, 0) as ActivityResultCallback<Map<String, Boolean>>
    )

  @Suppress("UNCHECKED_CAST")
  private val activityResultLauncher =
    registerForActivityResult(
      ActivityResultContracts.StartActivityForResult(),
      WryResultCallback(this, 1) as ActivityResultCallback<ActivityResult>
    )

  /** The web view's id: the one the intent names, else "main". */
  val activityId: String
    get() = intent?.getStringExtra(WryActivityKt.ACTIVITY_ID_KEY) ?: "main"

  open fun onWebViewCreate(webView: WebView) {}

  fun setWebView(webView: RustWebView) {
    mWebView = webView
    onWebViewCreate(webView)
  }

  fun requestPermissions(permissions: Array<String>, callback: (Map<String, Boolean>) -> Unit) {
    permissionsCallback = callback
    permissionsLauncher.launch(permissions)
  }

  fun launchActivityForResult(intent: Intent, callback: (ActivityResult) -> Unit) {
    activityResultCallback = callback
    activityResultLauncher.launch(intent)
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    Rust.onCreate(this)
    ProcessLifecycleOwner.get().lifecycle.addObserver(WryLifecycleObserver)
  }

  companion object {
    @JvmStatic
    fun handlePermissionsResult(activity: WryActivity, result: Map<String, Boolean>) {
      val callback = activity.permissionsCallback
      activity.permissionsCallback = null
      callback?.invoke(result)
    }

    @JvmStatic
    fun handleActivityResult(activity: WryActivity, result: ActivityResult) {
      val callback = activity.activityResultCallback
      activity.activityResultCallback = null
      callback?.invoke(result)
    }
  }
}
