/*
 * Stand-in for Tauri's Android Plugin base class. trigger() delivers an event to the page as a
 * script on the web view and logs it.
 */
package app.tauri.plugin

import android.app.Activity
import android.content.Intent
import android.util.Log
import android.webkit.WebView

abstract class Plugin(private val activity: Activity) {
    var webView: WebView? = null
        internal set

    open fun load(webView: WebView) {}

    open fun onNewIntent(intent: Intent) {}

    open fun onResume() {}

    open fun onPause() {}

    open fun onDestroy() {}

    fun trigger(event: String, data: JSObject) {
        Log.i("Plugin", "event $event $data")
        val view = webView ?: return
        val script = "window.__TAURI_PLUGIN_EVENT__ && window.__TAURI_PLUGIN_EVENT__(${org.json.JSONObject.quote(event)}, $data)"
        view.post { view.evaluateJavascript(script, null) }
    }
}
