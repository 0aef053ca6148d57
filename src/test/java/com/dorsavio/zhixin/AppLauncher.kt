/*
 * The app's start under Robolectric (the host's part only; asserts nothing, runs only when named):
 *   mvn -q test -Dtest=AppLauncher -Dlaunch.activity=.ShareActivity -Dlaunch.action=android.intent.action.SEND \
 *       -Dlaunch.type=text/plain -Dlaunch.extras=android.intent.extra.TEXT=hello
 * Properties: launch.activity (default .MainActivity), launch.action, launch.data, launch.type,
 * launch.extras (k=v pairs split by ';'), launch.millis (main looper time, default 3000),
 * launch.png (default target/launch.png); for MainActivity also launch.webview (the WebView
 * provider's version, or none), launch.page (page commands split by ';;', see playPage) and
 * launch.pageMillis (main looper time after each, default 1000).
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
import org.robolectric.shadows.ShadowJsResult
import org.robolectric.shadow.api.Shadow
import androidx.startup.InitializationProvider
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
        prop("streams")?.let { shareStreams(intent, app, it) }
        println("== start $intent ${intent.extras ?: ""}")
        // The device's WebView provider (launch.webview=none: a device without one) and the process's
        // start-up provider (androidx.startup), which a device creates before any activity
        Robolectric.setupContentProvider(InitializationProvider::class.java)
        if (prop("webview") != "none") ShadowWebView.setCurrentWebViewPackage(PackageInfo().apply { packageName = "com.google.android.webview"; versionName = prop("webview") ?: "120.0.6099.230" })
        // The device's Android Keystore (Robolectric has none)
        HostKeyStore.install()
        // ---- device settings and privacy consent before start ----
        prop("manufacturer")?.let { org.robolectric.shadows.ShadowBuild.setManufacturer(it); org.robolectric.shadows.ShadowBuild.setBrand(it) }
        if (prop("consent") == "1") com.dorsavio.zhixin.plugin.PrivacyHelper.setAgreed(app, true)
        if (prop("overlay") == "1") org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(true)
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider { org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(3000, 0) }
        val controller = Robolectric.buildActivity(cls, intent).setup()
        ShadowLooper.idleMainLooper(prop("millis")?.toLong() ?: 3000L, TimeUnit.MILLISECONDS)
        // ---- page commands ----
        RustCore.webView?.takeIf { controller.get() is MainActivity }?.let { playPage(it) }
        // ---- push delivery ----
        val eventsBefore = ShadowLog.getLogsForTag("Plugin").size
        prop("push")?.let { deliverPush(app, it, prop("push.payload") ?: "") }
        hostServices(app)
        prop("call.action")?.let { tapCallAction(app, it); hostServices(app) }
        hostActivities(app, controller)
        if (prop("push") != null || prop("call.action") != null) {
            ShadowLooper.idleMainLooper(prop("millis")?.toLong() ?: 3000L, java.util.concurrent.TimeUnit.MILLISECONDS)
            println("== call ringing=${com.dorsavio.zhixin.plugin.CallWakeupHelper.isRinging()} session=${com.dorsavio.zhixin.plugin.CallWakeupHelper.isCallSessionActive()}")
            ShadowLog.getLogsForTag("Plugin").drop(eventsBefore).filter { it.msg.startsWith("event ") }.forEach { println("== ${it.msg}") }
        }
        printOverlays(app)
        // ---- other launch steps ----
        // A biometric prompt the page opened is printed; launch.biometric=success|cancel is the
        // person's finger on the sensor or their cancel, delivered to the prompt as the system does
        org.robolectric.shadows.ShadowBiometricPrompt.getCurrentPrompt()?.let { p ->
            println("== biometric prompt title=${p.title} subtitle=${p.subtitle} negative=${p.negativeButtonText}")
            val seen = RustCore.ipcAnswers.size
            when (prop("biometric")) {
                "success" -> org.robolectric.shadows.ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
                "cancel" -> org.robolectric.shadows.ShadowBiometricPrompt.authenticateCurrentSessionWithError(android.hardware.biometrics.BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED, "Cancelled")
            }
            ShadowLooper.idleMainLooper(1000L, TimeUnit.MILLISECONDS)
            RustCore.ipcAnswers.drop(seen).forEach { println("== answer $it") }
        }
        // Share sheet: launch.share.tap=TEXT taps what shows TEXT on the sheet; MainActivity, when the
        // share screen starts it, is started as the host would and its page played (events, share queue).
        if (controller.get() is ShareActivity) prop("share.tap")?.let { tapShareSheet(it, app) }
        // In-app browser: a browser the app started is started as the host would; then
        // launch.browser.popup=URL plays a window.open whose first navigation is URL, and
        // launch.browser.click=TEXT;TEXT clicks views by text or description (open sheet first).
        val browserIntent = shadowOf(app as android.app.Application).peekNextStartedActivity()
            ?.takeIf { it.component?.className == com.dorsavio.zhixin.plugin.NativeBrowserActivity::class.java.name }
        val browser = browserIntent?.let { shadowOf(app).nextStartedActivity; println("== follow $it"); Robolectric.buildActivity(com.dorsavio.zhixin.plugin.NativeBrowserActivity::class.java, it).setup() } ?: controller
        (browser.get() as? com.dorsavio.zhixin.plugin.NativeBrowserActivity)?.let { b ->
            prop("browser.popup")?.let { url ->
                val transport = b.webView.WebViewTransport()
                shadowOf(b.webView).webChromeClient.onCreateWindow(b.webView, false, true, android.os.Message.obtain(android.os.Handler(android.os.Looper.getMainLooper())).also { it.obj = transport })
                ShadowLooper.idleMainLooper()
                @Suppress("DEPRECATION") shadowOf(transport.webView).webViewClient.shouldOverrideUrlLoading(transport.webView, url)
                ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS)
            }
            fun find(v: View, t: String): View? = if ((v as? TextView)?.text?.toString() == t || v.contentDescription?.toString() == t) v
                else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it), t) } }
            prop("browser.click")?.split(';')?.forEach { t ->
                val roots = ShadowDialog.getShownDialogs().filter { it.isShowing }.map { it.window!!.decorView }.reversed() + b.window.decorView
                val v = roots.firstNotNullOfOrNull { find(it, t) }
                println("== click \"$t\"${if (v == null) " (not found)" else ""}")
                v?.performClick()
                ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS)
            }
            val clip = (app.getSystemService(Context.CLIPBOARD_SERVICE) as android.content.ClipboardManager).primaryClip?.getItemAt(0)?.text
            println("== browser loaded=${shadowOf(b.webView).lastLoadedUrl} reloads=${shadowOf(b.webView).reloadInvocations} desktop=${b.isDesktopMode} ua=${b.webView.settings.userAgentString} clipboard=$clip")
            if (b.isFinishing) browser.destroy()
            println("== browser isActive=${com.dorsavio.zhixin.plugin.NativeBrowserActivity.isActive()}")
            report(b, app)
            return
        }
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
        var dialogResult: JsResult? = null
        prop("page")?.split(";;")?.map { it.trim() }?.filter { it.isNotEmpty() }?.forEach { cmd ->
            println("== page $cmd")
            val seen = RustCore.ipcAnswers.size
            val answer = JsResult.ResultReceiver { r -> dialogResult = null; println("== page got ${if (r is JsPromptResult) r.stringResult else r.result}") }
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
                cmd.startsWith("alert:") -> shadow.webChromeClient.onJsAlert(webView, webView.url, text, JsResult(answer).also { dialogResult = it })
                cmd.startsWith("confirm:") -> shadow.webChromeClient.onJsConfirm(webView, webView.url, text, JsResult(answer).also { dialogResult = it })
                cmd.startsWith("prompt:") -> shadow.webChromeClient.onJsPrompt(webView, webView.url, text.substringBefore('|'), text.substringAfter('|', ""), JsPromptResult(answer).also { dialogResult = it })
                cmd.startsWith("press:") -> (ShadowDialog.getLatestDialog() as? AlertDialog)?.let { d ->
                    if (text == "cancel") d.cancel() else d.getButton(if (text == "negative") DialogInterface.BUTTON_NEGATIVE else DialogInterface.BUTTON_POSITIVE).performClick()
                }
                else -> println("== page: unknown command")
            }
            ShadowLooper.idleMainLooper(prop("pageMillis")?.toLong() ?: 1000L, TimeUnit.MILLISECONDS)
            hostServices(webView.context.applicationContext) // the host runs a service the command started before the next one
            // (Robolectric's JsResult records a cancel instead of answering the page)
            dialogResult?.takeIf { Shadow.extract<ShadowJsResult>(it).wasCancelled() }?.let { dialogResult = null; println("== page got cancel") }
            RustCore.ipcAnswers.drop(seen).forEach { println("== answer $it") }
        }
        ShadowLog.getLogsForTag("Plugin").filter { it.msg.startsWith("event ") }.forEach { println("== ${it.msg}") }
        println("== share queue ${RustCore.shareQueue}")
    }

    // ---- share intake ----
    /**
     * launch.streams: URIs split by ',' put as EXTRA_STREAM (one Uri for SEND, a list otherwise); `{data}` stands
     * for the app's data folder. The launcher plays the sharing app: its content:// URIs serve a small content.
     */
    private fun shareStreams(intent: Intent, app: Context, list: String) {
        val uris = list.split(',').map { Uri.parse(it.trim().replace("{data}", app.applicationInfo.dataDir)) }
        uris.filter { it.scheme == "content" }.forEach { u ->
            shadowOf(app.contentResolver).registerInputStreamSupplier(u) { "content of $u".byteInputStream() }
        }
        if (intent.action == Intent.ACTION_SEND) intent.putExtra(Intent.EXTRA_STREAM, uris[0])
        else intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, ArrayList(uris))
    }

    private fun tapShareSheet(text: String, app: Context) {
        fun find(v: View): View? = if ((v as? TextView)?.text?.toString() == text) v
            else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        var v = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView?.let { find(it) }
        while (v != null && !v.isClickable) v = v.parent as? View
        println("== tap \"$text\"${if (v == null) " (not found)" else ""}")
        v?.performClick()
        ShadowLooper.idleMainLooper()
        val started = shadowOf(app as android.app.Application).peekNextStartedActivity()
            ?.takeIf { it.component?.className == MainActivity::class.java.name } ?: return
        shadowOf(app).nextStartedActivity
        println("== follow $started ${started.extras ?: ""}")
        Robolectric.buildActivity(MainActivity::class.java, started).setup()
        ShadowLooper.idleMainLooper(prop("millis")?.toLong() ?: 3000L, TimeUnit.MILLISECONDS)
        RustCore.webView?.let { playPage(it) }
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

    // ---- push delivery, and the host's part for services, call notification buttons and overlays ----
    private val services = LinkedHashMap<String, org.robolectric.android.controller.ServiceController<out android.app.Service>>()

    /**
     * Delivers a push as the vendor's SDK does, to the receiver or service the manifest declares for
     * its action. spec = VENDOR:TYPE: xiaomi:pass_through|notification_arrived|notification_clicked|register,
     * huawei:message|new_token, honor:message|new_token, oppo:message|compatible, vivo:transmission|reg_id,
     * meizu:message|register; payload = the message text, or the token for register/new_token/reg_id.
     */
    private fun deliverPush(app: Context, spec: String, payload: String) {
        val vendor = spec.substringBefore(':')
        val type = spec.substringAfter(':', "message")
        val token = type in setOf("register", "new_token", "reg_id")
        val intent = when (vendor) {
            "xiaomi" -> Intent("com.xiaomi.mipush.RECEIVE_MESSAGE").putExtra("type", type)
                .apply { if (token) putStringArrayListExtra("args", arrayListOf(payload)) else putExtra("content", payload) }
            "huawei" -> Intent("com.huawei.push.action.MESSAGING_EVENT").putExtra("type", type).putExtra(if (token) "token" else "data", payload)
            "honor" -> Intent("com.hihonor.push.action.MESSAGING_EVENT").putExtra("type", type).putExtra(if (token) "token" else "data", payload)
            "oppo" -> Intent(if (type == "compatible") "com.coloros.mcs.action.RECEIVE_MCS_MESSAGE" else "com.heytap.msp.push.RECEIVE_MCS_MESSAGE").putExtra("content", payload)
            "vivo" -> Intent("com.vivo.pushclient.action.RECEIVE").putExtra("type", type).putExtra(if (token) "regId" else "message", payload)
            "meizu" -> Intent(if (token) "com.meizu.flyme.push.intent.REGISTER.FEEDBACK" else "com.meizu.flyme.push.intent.MESSAGE").putExtra(if (token) "pushId" else "message", payload)
            else -> return println("== push: unknown vendor $vendor")
        }.setPackage(app.packageName)
        val service = app.packageManager.queryIntentServices(intent, 0).firstOrNull()?.serviceInfo
        if (service != null) {
            app.startService(Intent(intent).setClassName(service.packageName, service.name))
            println("== push $spec to service ${service.name}")
        } else {
            val receivers = app.packageManager.queryBroadcastReceivers(intent, 0).map { it.activityInfo.name }
            app.sendBroadcast(intent)
            println("== push $spec to receiver $receivers")
        }
        ShadowLooper.idleMainLooper()
    }

    /** Runs the services the app started and destroys those it stopped, as Android would. */
    private fun hostServices(app: Context) {
        val shadowApp = shadowOf(app as android.app.Application)
        generateSequence { shadowApp.nextStartedService }.forEach { i ->
            val name = i.component?.className ?: return@forEach
            val c = services.getOrPut(name) { Robolectric.buildService(Class.forName(name).asSubclass(android.app.Service::class.java), i).create() }
            c.withIntent(i).startCommand(0, 1)
            val fg = shadowOf(c.get()).lastForegroundNotification?.let { " foreground ch=${it.channelId} title=${it.extras.getCharSequence("android.title")}" } ?: ""
            println("== service started $name ${i.action ?: ""}$fg")
        }
        generateSequence { shadowApp.nextStoppedService }.forEach { i ->
            services.remove(i.component?.className)?.let { it.destroy(); println("== service stopped ${i.component?.className}") }
        }
        ShadowLooper.idleMainLooper()
    }

    /** The user taps Answer or Decline (call.action=answer|decline) on the incoming-call notification. */
    private fun tapCallAction(app: Context, action: String) {
        val nm = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val n = shadowOf(nm).getNotification(com.dorsavio.zhixin.plugin.IncomingCallService.NOTIFICATION_ID)
            ?: return println("== no incoming-call notification to tap")
        val key = if (action == "answer") android.app.Notification.EXTRA_ANSWER_INTENT else android.app.Notification.EXTRA_DECLINE_INTENT
        val pi = n.extras.getParcelable(key, android.app.PendingIntent::class.java) ?: return println("== no $action button")
        println("== call notification buttons: answer=${n.extras.containsKey(android.app.Notification.EXTRA_ANSWER_INTENT)} decline=${n.extras.containsKey(android.app.Notification.EXTRA_DECLINE_INTENT)}")
        println("== tap $action")
        pi.send()
        ShadowLooper.idleMainLooper()
    }

    /** Activities the app started: one for the running activity's class reaches it as a new intent (singleTask). */
    private fun hostActivities(app: Context, controller: org.robolectric.android.controller.ActivityController<out Activity>) {
        // The in-app browser is left queued for its own step.
        generateSequence { shadowOf(app as android.app.Application).peekNextStartedActivity()?.takeIf { it.component?.className != com.dorsavio.zhixin.plugin.NativeBrowserActivity::class.java.name }?.let { shadowOf(app).nextStartedActivity } }.forEach { i ->
            println("== started activity $i ${i.extras ?: ""}")
            if (i.component?.className == controller.get().javaClass.name) {
                controller.newIntent(i)
                ShadowLooper.idleMainLooper()
            }
        }
    }

    /** Windows the app added over other apps (the incoming-call banner, the ongoing-call floating window). */
    private fun printOverlays(app: Context) {
        val wm = app.getSystemService(Context.WINDOW_SERVICE) as android.view.WindowManager
        (shadowOf(wm) as org.robolectric.shadows.ShadowWindowManagerImpl).views.filter {
            (it.layoutParams as? android.view.WindowManager.LayoutParams)?.type == android.view.WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
        }.forEach { v ->
            println("== overlay window"); printTree(v, "  ")
        }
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
