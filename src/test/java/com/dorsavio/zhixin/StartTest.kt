/*
 * Starts MainActivity under Robolectric and checks what start-up builds: the RustCore WebView as
 * the first child of the content frame, with a splash view above it, its zoom settings, the three
 * plugins, and the message and call notification channels. Later tests cover how the splash goes
 * away (the page's hide call, a hard timeout, a hide across two activities), text zoom, the saved
 * theme pattern, the fallback panel when there is no WebView provider, JS dialogs, and IPC error
 * routing. AppCompat's default night mode is process-wide, so @After destroys every started
 * activity and restores it.
 */
package com.dorsavio.zhixin

import android.app.AlertDialog
import android.app.NotificationManager
import android.content.Context
import android.content.DialogInterface
import android.content.pm.PackageInfo
import android.graphics.Color
import android.media.AudioAttributes
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.JsPromptResult
import android.webkit.JsResult
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import com.dorsavio.zhixin.plugin.WebViewCompatHelper
import com.dorsavio.zhixin.plugin.ZhixinPlugin
import com.plugin.fs.FsPlugin
import com.plugin.mobilesharetarget.SharetargetPlugin
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowJsResult
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowWebView
import rustcore.RustCore
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class StartTest {
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Sets a WebView provider package before each test so start-up takes the normal path;
     * withoutAWebViewProvider overrides it with null.
     */
    @Before
    fun webViewProvider() {
        ShadowWebView.setCurrentWebViewPackage(PackageInfo().apply { packageName = "com.google.android.webview"; versionName = "120.0" })
    }

    private val started = mutableListOf<ActivityController<MainActivity>>()

    // AppCompat applies a night mode change to every live activity, also those of earlier tests
    @After
    fun destroyActivities() {
        started.forEach { it.pause().stop().destroy() }
        // Clearing lets the theme test call this between loop passes without destroying the same
        // controller twice.
        started.clear()
        // Undoes any night mode a test set, which would otherwise carry into the next test.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
    }

    private fun start(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().also { started += it }.get()

    /**
     * Advances the paused main looper's clock by ms and runs the tasks due in that window; the
     * default of 1000 covers the splash fade in these tests.
     */
    private fun idle(ms: Long = 1000) = ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS)

    private fun pageCallsHide(webView: RustWebView) {
        val splash = shadowOf(webView).getJavascriptInterface("__ZHIXIN_SPLASH__")
        // The interface object's class may not be public, so the method is made accessible before
        // it is invoked, the way the page's script would call it.
        splash.javaClass.getMethod("hide").apply { isAccessible = true }.invoke(splash)
        idle()
    }

    private fun content(activity: MainActivity) = activity.findViewById<ViewGroup>(android.R.id.content)!!

    @Test
    fun startShowsSplashOverTheCoresWebViewUntilThePageHidesIt() {
        val activity = start()
        val webView = RustCore.webView!!
        val content = content(activity)
        assertTrue(content.getChildAt(0) === webView)
        // Two children means the splash sits above the WebView.
        assertEquals(2, content.childCount)
        assertEquals(View.VISIBLE, content.getChildAt(1).visibility)
        assertEquals("http://tauri.localhost/index.html", RustCore.webViewClient!!.currentUrl)
        assertFalse(webView.settings.supportZoom())
        assertFalse(webView.settings.builtInZoomControls)
        // 100 is the text zoom at the default density and font scale;
        // textZoomFollowsDensityAndFontScale gives a case where it changes.
        assertEquals(100, webView.settings.textZoom)
        assertTrue(activity.pluginManager.get("zhixin") is ZhixinPlugin)
        assertTrue(activity.pluginManager.get("fs") is FsPlugin)
        assertTrue(activity.pluginManager.get("mobile-sharetarget") is SharetargetPlugin)
        val nm = app.getSystemService(NotificationManager::class.java)!!
        assertEquals(Uri.parse("android.resource://com.dorsavio.zhixin/raw/zhixin_message"), nm.getNotificationChannel("zhixin_messages").sound)
        val calls = nm.getNotificationChannel("zhixin_calls")
        assertEquals(Uri.parse("android.resource://com.dorsavio.zhixin/raw/zhixin_bell"), calls.sound)
        assertEquals(AudioAttributes.USAGE_NOTIFICATION_RINGTONE, calls.audioAttributes.usage)

        pageCallsHide(webView)
        // After hide and the one-second idle, only the WebView is left.
        assertEquals(1, content.childCount)
    }

    @Test
    fun splashHidesAtItsHardTimeoutWhenThePageNeverCallsHide() {
        val content = content(start())
        idle(17_000)
        // The splash is still there after 17 s and gone by 19 s, so its hard timeout and fade end
        // inside that window.
        assertEquals(2, content.childCount)
        idle(2_000)
        assertEquals(1, content.childCount)
    }

    @Test
    fun aSplashShownByANewActivityDuringTheFadeStaysUntilHiddenFromEitherActivity() {
        val first = start()
        // This starts the first activity's fade; the second activity shows its own splash while
        // that fade runs.
        first.hide()
        val second = start()
        idle()
        // The first activity's fade must not remove the splash the second activity shows.
        assertEquals(2, content(second).childCount)
        // A second hide through the first activity reaches the splash that is current now, the one
        // on the second activity.
        first.hide()
        idle()
        assertEquals(1, content(second).childCount)
    }

    @Test
    @Config(qualifiers = "xxhdpi")
    fun textZoomFollowsDensityAndFontScale() {
        RuntimeEnvironment.setFontScale(1.3f)
        start()
        // Worked example: at xxhdpi with a font scale of 1.3, the WebView's text zoom is 115.
        assertEquals(115, RustCore.webView!!.settings.textZoom)
    }

    @Test
    @Config(qualifiers = "night")
    fun savedThemePatternAppliesAfterTheSplash() {
        val prefs = app.getSharedPreferences("zhixin_theme_pref", Context.MODE_PRIVATE)
        for ((pattern, mode, colour) in listOf(
            Triple("light", AppCompatDelegate.MODE_NIGHT_NO, "#F5F6FA"),
            Triple("dark", AppCompatDelegate.MODE_NIGHT_YES, "#121212"),
            Triple("os", AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM, "#121212"),
        )) {
            // Each pass starts from no live activities and with the night mode reset.
            destroyActivities()
            // commit() writes at once, so the pattern is stored before the activity reads it.
            prefs.edit().putString("theme_pattern", pattern).commit()
            val activity = start()
            pageCallsHide(RustCore.webView!!)
            // The pattern is the assertion message, so a failure names the pass it came from.
            assertEquals(pattern, mode, AppCompatDelegate.getDefaultNightMode())
            assertEquals(pattern, Color.parseColor(colour), activity.window.navigationBarColor)
        }
    }

    @Test
    fun withNoSavedPatternTheThemeFollowsTheSystemsDarkMode() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup().also { started += it }
        pageCallsHide(RustCore.webView!!)
        // With no saved pattern and a light system, the navigation bar is the light colour.
        assertEquals(Color.parseColor("#F5F6FA"), controller.get().window.navigationBarColor)
        RuntimeEnvironment.setQualifiers("+night")
        // After the system switches to night, the same controller's window turns to the dark
        // colour.
        controller.configurationChange(app.resources.configuration)
        assertEquals(Color.parseColor("#121212"), controller.get().window.navigationBarColor)
    }

    @Test
    fun withoutAWebViewProviderTheFallbackPanelReplacesThePage() {
        ShadowWebView.setCurrentWebViewPackage(null)
        val activity = start()
        idle()
        assertTrue(WebViewCompatHelper.isFallbackModeActive())
        assertEquals(View.GONE, RustCore.webView!!.visibility)
        // The panel is the last child of the content frame. Its first child is the title and its
        // third child is the button that opens the store page for the WebView package.
        val panel = content(activity).getChildAt(content(activity).childCount - 1) as ViewGroup
        assertEquals("系统 WebView 不可用", (panel.getChildAt(0) as TextView).text)
        (panel.getChildAt(2) as Button).performClick()
        assertEquals("market://details?id=com.google.android.webview", shadowOf(activity).nextStartedActivity.dataString)
    }

    @Test
    fun jsDialogButtonsAnswerThePage() {
        start()
        val webView = RustCore.webView!!
        val chrome = shadowOf(webView).webChromeClient
        val answers = mutableListOf<Any>()
        // Clicks a button on the newest AlertDialog, then idles so the dialog's listener runs.
        fun press(which: Int) {
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(which).performClick()
            idle()
        }

        // The JsResult's receiver appends what the dialog answered; answers gathers these in
        // order.
        chrome.onJsConfirm(webView, webView.url, "Delete?", JsResult { answers += it.result })
        press(DialogInterface.BUTTON_POSITIVE)
        val declined = JsResult { answers += it.result }
        chrome.onJsConfirm(webView, webView.url, "Delete?", declined)
        press(DialogInterface.BUTTON_NEGATIVE)
        // A declined confirm must cancel its JsResult.
        assertTrue(Shadow.extract<ShadowJsResult>(declined).wasCancelled())

        chrome.onJsPrompt(webView, webView.url, "Name?", "", JsPromptResult { answers += (it as JsPromptResult).stringResult })
        // The prompt's input has padding spaces; the final list shows "Bob", so the answer is
        // trimmed.
        ShadowDialog.getLatestDialog().findViewById<EditText>(android.R.id.edit)!!.setText(" Bob ")
        press(DialogInterface.BUTTON_POSITIVE)
        val dismissed = JsPromptResult { answers += "answered" }
        chrome.onJsPrompt(webView, webView.url, "Name?", "x", dismissed)
        // Cancelling the dialog, as back would, must cancel the prompt's result.
        ShadowDialog.getLatestDialog().cancel()
        idle()
        assertTrue(Shadow.extract<ShadowJsResult>(dismissed).wasCancelled())

        // Only the accepted confirm and the answered prompt reach their receivers; the declined
        // and dismissed ones add nothing.
        assertEquals(listOf<Any>(true, "Bob"), answers)
    }

    @Test
    fun pageIpcReachesPluginCommandsAndTheAnswerGoesBack() {
        start()
        val webView = RustCore.webView!!
        val ipc = shadowOf(webView).getJavascriptInterface("ipc") as Ipc
        // Posts with callback 7 and error 8, idles so the reply script runs, and returns the last
        // script the WebView evaluated.
        fun post(cmd: String, args: JSONObject): String {
            ipc.postMessage(JSONObject().put("cmd", cmd).put("callback", 7).put("error", 8).put("payload", args).toString())
            idle()
            return shadowOf(webView).lastEvaluatedJavascript
        }
        // An error reply calls window["_8"], the error id, with the message JSON-quoted; this is
        // why "/" shows as "\/".
        assertEquals("""window["_8"]("invalid asset path: ..\/x")""",
            post("plugin:fs|getFileDescriptor", JSONObject().put("uri", "asset://localhost/../x").put("mode", "r")))
        assertEquals("window[\"_8\"](\"plugin nope not loaded\")", post("plugin:nope|x", JSONObject()))
        // The same failure is also recorded in ipcAnswers as "<cmd> error <message>".
        assertEquals("plugin:nope|x error plugin nope not loaded", RustCore.ipcAnswers.last())
    }
}
