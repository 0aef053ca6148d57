/*
 * Forwards share and view intents to Sharetarget; zhixin:// view intents are deep links, left to
 * the activity. This covers the intent that launched the
 * activity, checked when the plugin loads, and intents delivered later through onNewIntent. Each
 * matching intent is serialized by SharedFileHelper and pushed. Its action is then reset to
 * ACTION_MAIN and its data and categories are cleared, so the same intent object no longer matches
 * and is not pushed again. Errors while clearing are logged and do not undo the push.
 */
package com.plugin.mobilesharetarget

import android.app.Activity
import android.content.Intent
import android.util.Log
import android.webkit.WebView
import app.tauri.annotation.TauriPlugin
import app.tauri.plugin.Plugin
import app.bytes.SharedFileHelper

@TauriPlugin
class SharetargetPlugin(private val activity: Activity): Plugin(activity) {
    private val sharetarget = Sharetarget()

    override fun load(webView: WebView) {
        val intent = activity.intent
        Log.d("SharetargetPlugin", "load() called. Action: ${intent?.action ?: "null"}, Data: ${intent?.dataString ?: "null"}")
        if (intent != null && (intent.action == Intent.ACTION_SEND || (intent.action == Intent.ACTION_VIEW && intent.data?.scheme != "zhixin") || intent.action == Intent.ACTION_SEND_MULTIPLE)) {
            val uri = SharedFileHelper.serializeIntent(activity, intent)
            Log.d("SharetargetPlugin", "load() pushing intent URI: $uri")
            sharetarget.pushIntent(uri)

            // Clear the consumed intent
            try {
                intent.action = Intent.ACTION_MAIN
                intent.data = null
                intent.categories?.clear()
                Log.d("SharetargetPlugin", "load() intent cleared after consumption.")
            } catch (e: Exception) {
                Log.e("SharetargetPlugin", "Failed to clear intent in load()", e)
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        // The new intent is stored on the activity first, so later reads of activity.intent see it
        // even when it is not a share action.
        activity.intent = intent
        Log.d("SharetargetPlugin", "onNewIntent() called. Action: ${intent.action ?: "null"}, Data: ${intent.dataString ?: "null"}")
        if (intent.action != Intent.ACTION_SEND && (intent.action != Intent.ACTION_VIEW || intent.data?.scheme == "zhixin") && intent.action != Intent.ACTION_SEND_MULTIPLE) return
        val uri = SharedFileHelper.serializeIntent(activity, intent)
        Log.d("SharetargetPlugin", "onNewIntent() pushing intent URI: $uri")
        sharetarget.pushIntent(uri)

        // Clear the consumed intent
        try {
            intent.action = Intent.ACTION_MAIN
            intent.data = null
            intent.categories?.clear()
            Log.d("SharetargetPlugin", "onNewIntent() intent cleared after consumption.")
        } catch (e: Exception) {
            Log.e("SharetargetPlugin", "Failed to clear intent in onNewIntent()", e)
        }
    }

    companion object {
        @JvmField
        val illegalFilenamePattern = Regex("[\\\\/:*?\"<>|]")
    }
}
