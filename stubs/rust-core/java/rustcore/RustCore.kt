/*
 * Stand-in for the app's Rust core (libzhixin_app_lib), a host program that is not rebuilt here.
 * The JNI library built from c/zhixin_app_lib.c only forwards each native the app declares to this
 * object, which does the core's part: at activity create it makes the web view, hands it to the
 * activity and loads the plugins and the page; it routes the page's IPC messages to plugin
 * commands and answers the page; it keeps the share-intent queue, the call responses and the
 * WeChat app id setting (system property zhixin.wechatAppId, empty when unset).
 */
package rustcore

import android.util.Log
import com.dorsavio.zhixin.Ipc
import com.dorsavio.zhixin.RustWebChromeClient
import com.dorsavio.zhixin.RustWebView
import com.dorsavio.zhixin.RustWebViewClient
import com.dorsavio.zhixin.TauriActivity
import com.dorsavio.zhixin.WryActivity
import com.dorsavio.zhixin.plugin.ZhixinPlugin
import com.plugin.fs.FsPlugin
import com.plugin.mobilesharetarget.SharetargetPlugin
import org.json.JSONObject
import java.util.Collections

object RustCore {
    private const val TAG = "RustCore"
    const val INDEX_URL = "http://tauri.localhost/index.html"
    const val WECHAT_APP_ID_PROPERTY = "zhixin.wechatAppId"

    /** Serialized intents pushed by Sharetarget.pushIntent, oldest first. */
    @JvmField val shareQueue: MutableList<String> = Collections.synchronizedList(ArrayList())

    /** Call responses sent by CallNotificationActionReceiver: payload to accepted (1 answer, 0 reject). */
    @JvmField val callResponses: MutableList<Pair<String, Int>> = Collections.synchronizedList(ArrayList())

    /** Each IPC answer sent back to the page: "plugin:NAME|COMMAND ok|error PAYLOAD". */
    @JvmField val ipcAnswers: MutableList<String> = Collections.synchronizedList(ArrayList())

    /** The web view made at the last activity create and its own client (the activity may wrap it). */
    @JvmStatic var webView: RustWebView? = null
        private set
    @JvmStatic var webViewClient: RustWebViewClient? = null
        private set

    @JvmStatic
    fun wechatAppId(): String = System.getProperty(WECHAT_APP_ID_PROPERTY) ?: ""

    @JvmStatic
    fun initializeNdkContext(context: Any?) {
        Log.i(TAG, "NDK context initialized")
    }

    @JvmStatic
    fun sendCallResponse(payload: String, accepted: Int) {
        Log.i(TAG, "call response accepted=$accepted payload=$payload")
        callResponses += payload to accepted
    }

    @JvmStatic
    fun pushIntent(intent: String) {
        Log.i(TAG, "share queue += $intent")
        shareQueue += intent
    }

    @JvmStatic
    fun onFirstActivityCreate() {
        Log.i(TAG, "first activity create")
    }

    @JvmStatic
    fun onFirstActivityCreateWry() {
        Log.i(TAG, "first activity create (wry)")
    }

    @JvmStatic
    fun onCreate(activity: WryActivity) {
        val view = RustWebView(activity, activity.activityId)
        val client = RustWebViewClient()
        view.webViewClient = client
        view.webChromeClient = RustWebChromeClient()
        view.settings.javaScriptEnabled = true
        view.settings.domStorageEnabled = true
        view.addJavascriptInterface(Ipc(view, client), "ipc")
        webView = view
        webViewClient = client
        activity.setContentView(view)
        activity.setWebView(view)
        if (activity is TauriActivity) {
            activity.pluginManager.load(view, "zhixin", ZhixinPlugin(activity))
            activity.pluginManager.load(view, "fs", FsPlugin(activity))
            activity.pluginManager.load(view, "mobile-sharetarget", SharetargetPlugin(activity))
        }
        Log.i(TAG, "web view ${view.id} created, loading $INDEX_URL")
        view.loadUrlMainThread(INDEX_URL)
    }

    /**
     * A message the page posted: {"cmd":"plugin:NAME|COMMAND","callback":N,"error":M,"payload":{...}}.
     * The answer goes back to the page as window["_N"](data) or window["_M"](error).
     */
    @JvmStatic
    fun ipc(view: RustWebView, url: String, message: String) {
        val msg = JSONObject(message)
        val cmd = msg.optString("cmd")
        val callback = msg.optLong("callback")
        val error = msg.optLong("error")
        val args = msg.optJSONObject("payload")?.toString() ?: "{}"
        val answer = { ok: Boolean, data: String ->
            val line = "$cmd ${if (ok) "ok" else "error"} $data"
            Log.i(TAG, "ipc answer $line")
            ipcAnswers += line
            val value = if (ok) data else JSONObject.quote(data)
            view.evalScript("window[\"_${if (ok) callback else error}\"]($value)")
        }
        val activity = view.context as? TauriActivity
        if (!cmd.startsWith("plugin:") || '|' !in cmd || activity == null) {
            answer(false, "unknown command $cmd")
            return
        }
        Log.i(TAG, "ipc from $url: $cmd $args")
        activity.pluginManager.runCommand(cmd.removePrefix("plugin:").substringBefore('|'), cmd.substringAfter('|'), args, answer)
    }
}
