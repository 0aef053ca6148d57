/*
 * The app's start under Robolectric (the host's part only; asserts nothing, runs only when named):
 *   mvn -q test -Dtest=AppLauncher -Dlaunch.activity=.ShareActivity -Dlaunch.action=android.intent.action.SEND \
 *       -Dlaunch.type=text/plain -Dlaunch.extras=android.intent.extra.TEXT=hello
 * Properties: launch.activity (default .MainActivity), launch.action, launch.data, launch.type,
 * launch.extras (k=v pairs split by ';'), launch.millis (main looper time, default 3000),
 * launch.png (default target/launch.png).
 * It starts the activity with that intent, drives it to resumed, runs the main looper, then prints
 * the window's view tree with texts, dialogs, toasts, notifications and started activities, and the
 * app's log lines as they come; and it saves a PNG of the window.
 */
package com.dorsavio.zhixin

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.pm.PackageInfo
import android.webkit.JsPromptResult
import android.webkit.JsResult
import org.json.JSONObject
import org.robolectric.shadows.ShadowWebView
import rustcore.RustCore
import java.util.concurrent.TimeUnit
import android.app.Dialog
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppLauncher {
    private fun prop(name: String): String? = System.getProperty("launch.$name")?.takeIf { it.isNotEmpty() }

    @Test
    fun launch() {
        ShadowLog.stream = System.out
        val name = prop("activity") ?: ".MainActivity"
        val cls = Class.forName(if (name.startsWith(".")) "com.dorsavio.zhixin$name" else name).asSubclass(Activity::class.java)
        val app = org.robolectric.RuntimeEnvironment.getApplication()
        val intent = Intent(app, cls)
        prop("action")?.let { intent.action = it }
        val data = prop("data")?.let { Uri.parse(it) }
        val type = prop("type")
        if (data != null && type != null) intent.setDataAndType(data, type) else { data?.let { intent.data = it }; type?.let { intent.type = it } }
        prop("extras")?.split(';')?.filter { '=' in it }?.forEach { intent.putExtra(it.substringBefore('='), it.substringAfter('=')) }
        println("== start $intent ${intent.extras ?: ""}")
        // The device's WebView provider (launch.webview=none: a device without one)
        if (prop("webview") != "none") ShadowWebView.setCurrentWebViewPackage(PackageInfo().apply { packageName = "com.google.android.webview"; versionName = prop("webview") ?: "120.0.6099.230" })
        val controller = Robolectric.buildActivity(cls, intent).setup()
        ShadowLooper.idleMainLooper(prop("millis")?.toLong() ?: 3000L, TimeUnit.MILLISECONDS)
        // ---- page commands (issue 3) ----
        RustCore.webView?.takeIf { controller.get() is MainActivity }?.let { playPage(it) }
        // ---- push delivery (issue 5) ----
        // ---- other launch steps (issues 6, 7, 8, 9) ----
        report(controller.get(), app)
    }

    /**
     * The page: it loads, then plays launch.page, commands split by ';;':
     *   plugin:NAME|COMMAND {json}   posted to window.ipc the way the page does; the answer is printed
     *   __ZHIXIN_SPLASH__.hide() / .show()   calls of the page's splash interface
     *   alert:TEXT, confirm:TEXT, prompt:TEXT[|DEFAULT]   the page's JS dialogs (the answer is printed)
     *   press:positive|negative|cancel   the person taps a button of the dialog shown, or cancels it
     * Each is followed by launch.pageMillis (default 1000) of main looper time. Then the plugins'
     * events and the share queue are printed.
     */
    private fun playPage(webView: RustWebView) {
        val shadow = shadowOf(webView)
        shadow.performSuccessfulPageLoadClientCallbacks()
        var callbackId = 1L
        prop("page")?.split(";;")?.map { it.trim() }?.filter { it.isNotEmpty() }?.forEach { cmd ->
            println("== page $cmd")
            val seen = RustCore.ipcAnswers.size
            val answer = JsResult.ResultReceiver { r -> println("== page got ${if (r is JsPromptResult) r.stringResult else r.result}") }
            val text = cmd.substringAfter(':')
            when {
                cmd.startsWith("plugin:") -> {
                    val args = cmd.substringAfter(' ', "{}").ifBlank { "{}" }
                    val msg = JSONObject().put("cmd", cmd.substringBefore(' ')).put("callback", callbackId++).put("error", callbackId++).put("payload", JSONObject(args))
                    (shadow.getJavascriptInterface("ipc") as Ipc).postMessage(msg.toString())
                }
                cmd.startsWith("__ZHIXIN_SPLASH__.") -> shadow.getJavascriptInterface("__ZHIXIN_SPLASH__").let { js ->
                    js.javaClass.getMethod(cmd.substringAfter('.').substringBefore('(')).apply { isAccessible = true }.invoke(js)
                }
                cmd.startsWith("alert:") -> shadow.webChromeClient.onJsAlert(webView, webView.url, text, JsResult(answer))
                cmd.startsWith("confirm:") -> shadow.webChromeClient.onJsConfirm(webView, webView.url, text, JsResult(answer))
                cmd.startsWith("prompt:") -> shadow.webChromeClient.onJsPrompt(webView, webView.url, text.substringBefore('|'), text.substringAfter('|', ""), JsPromptResult(answer))
                cmd.startsWith("press:") -> (ShadowDialog.getLatestDialog() as? AlertDialog)?.let { d ->
                    if (text == "cancel") d.cancel() else d.getButton(if (text == "negative") DialogInterface.BUTTON_NEGATIVE else DialogInterface.BUTTON_POSITIVE).performClick()
                }
                else -> println("== page: unknown command")
            }
            ShadowLooper.idleMainLooper(prop("pageMillis")?.toLong() ?: 1000L, TimeUnit.MILLISECONDS)
            RustCore.ipcAnswers.drop(seen).forEach { println("== answer $it") }
        }
        ShadowLog.getLogsForTag("Plugin").filter { it.msg.startsWith("event ") }.forEach { println("== ${it.msg}") }
        println("== share queue ${RustCore.shareQueue}")
    }

    private fun report(activity: Activity, app: Context) {
        println("== activity ${activity.javaClass.simpleName} finishing=${activity.isFinishing}")
        println("== window")
        printTree(activity.window.decorView, "  ")
        val dialogs = ShadowDialog.getShownDialogs().filter { it.isShowing }
        dialogs.forEach { d -> println("== dialog ${d.javaClass.simpleName}"); printTree(d.window!!.decorView, "  ") }
        ShadowToast.shownToastCount().takeIf { it > 0 }?.let { println("== toast ${ShadowToast.getTextOfLatestToast()}") }
        val nm = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        shadowOf(nm).allNotifications.forEach { n ->
            println("== notification ch=${n.channelId} title=${n.extras.getCharSequence("android.title")} text=${n.extras.getCharSequence("android.text")}")
        }
        generateSequence { shadowOf(app as android.app.Application).nextStartedActivity }.forEach { println("== started activity $it ${it.extras ?: ""}") }
        generateSequence { shadowOf(activity).nextStartedActivity }.forEach { println("== started activity $it ${it.extras ?: ""}") }
        val png = File(prop("png") ?: "target/launch.png")
        savePng(dialogs.lastOrNull()?.let { it.window!!.decorView } ?: activity.window.decorView, activity.window.decorView, png)
        println("== png ${png.absolutePath}")
    }

    private fun printTree(v: View, indent: String) {
        val id = if (v.id > 0) runCatching { v.resources.getResourceEntryName(v.id) }.getOrNull()?.let { " #$it" } ?: "" else ""
        val text = (v as? TextView)?.text?.takeIf { it.isNotEmpty() }?.let { " \"$it\"" } ?: ""
        val vis = when (v.visibility) { View.GONE -> " gone"; View.INVISIBLE -> " invisible"; else -> "" }
        println("$indent${v.javaClass.simpleName}$id$text$vis [${v.width}x${v.height}]")
        if (v is ViewGroup) for (i in 0 until v.childCount) printTree(v.getChildAt(i), "$indent  ")
    }

    private fun savePng(top: View, base: View, out: File) {
        val w = base.width.coerceAtLeast(1)
        val h = base.height.coerceAtLeast(1)
        val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        base.draw(canvas)
        if (top !== base) {
            canvas.save()
            canvas.translate(0f, (h - top.height).toFloat().coerceAtLeast(0f))
            top.draw(canvas)
            canvas.restore()
        }
        out.parentFile?.mkdirs()
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
