/*
 * Tests the in-app browser that the plugin's openInAppBrowser command opens. command() builds a
 * fresh host Activity showing a WebView page, loads ZhixinPlugin as "zhixin" into a PluginManager
 * and returns the command's synchronous answer; open() then builds NativeBrowserActivity from the
 * intent the command started. Toolbar and menu entries are found by label across the activity and
 * any shown dialogs, clicked, and the main looper is idled so posted work runs before the checks.
 */
package com.dorsavio.zhixin.plugin

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import app.tauri.plugin.PluginManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class NativeBrowserTest {
    /**
     * The URL has a query, and its slashes show up escaped in the share event below.
     */
    private val url = "https://example.org/a?b=1"
    private lateinit var pageView: WebView
    private lateinit var plugins: PluginManager

    /** The page sends the command to the "zhixin" plugin as the core would; returns (ok, answer). */
    private fun command(args: String): Pair<Boolean, String> {
        // Each call makes a new host, so pageView and plugins always belong to the latest command.
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        pageView = WebView(host).also { host.setContentView(it) }
        plugins = PluginManager(host).apply { load(pageView, "zhixin", ZhixinPlugin(host)) }
        // Stays (false, "") if the command does not answer synchronously.
        var answer = false to ""
        plugins.runCommand("zhixin", "openInAppBrowser", args) { ok, payload -> answer = ok to payload }
        return answer
    }

    /** Opens the URL through the command and starts the activity it asked for, as the host would. */
    private fun open(): ActivityController<NativeBrowserActivity> {
        assertTrue(command("""{"url":"$url","title":"Example"}""").first)
        // The start is recorded on the application, not on the host activity.
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        return Robolectric.buildActivity(NativeBrowserActivity::class.java, intent).setup()
    }

    /**
     * Depth-first; the first view whose whole text equals the label wins.
     */
    private fun find(v: View, text: String): View? =
        if ((v as? TextView)?.text?.toString() == text) v
        else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it), text) } }

    private fun click(activity: Activity, text: String) {
        // Shown dialogs are searched before the activity, so a label in an open menu dialog is
        // found first.
        val roots = ShadowDialog.getShownDialogs().filter { it.isShowing }.map { it.window!!.decorView } + activity.window.decorView
        roots.firstNotNullOf { find(it, text) }.performClick()
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun openUrlShowsToolbarAndUrl() {
        val b = open().get()
        val root = b.window.decorView
        listOf("Example", url, "返回", "关闭", "刷新", "复制", "浏览器", "更多").forEach { assertNotNull(it, find(root, it)) }
        assertEquals(url, shadowOf(b.webView).lastLoadedUrl)
        // isActive() is read on the class, not an instance, and is true while a browser is alive.
        assertTrue(NativeBrowserActivity.isActive())
    }

    @Test
    fun copyLinkPutsUrlOnClipboardWithToast() {
        val b = open().get()
        click(b, "复制")
        val clipboard = b.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals(url, clipboard.primaryClip!!.getItemAt(0).text.toString())
        assertEquals("链接已复制到剪贴板", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun moreShareToChatSendsEventToPage() {
        val b = open().get()
        click(b, "更多")
        click(b, "发送给聊天")
        // The event goes to the page's WebView from command(), not to the browser's own view.
        val script = shadowOf(pageView).lastEvaluatedJavascript
        assertTrue(script, script.contains("\"on_browser_share_to_chat\""))
        // JSONObject escapes each "/" as "\/" in the URL.
        assertTrue(script, script.contains("\"url\":\"https:\\/\\/example.org\\/a?b=1\"") && script.contains("\"title\":\"Example\""))
    }

    @Test
    fun desktopModeSwitchesUserAgentAndReloads() {
        val b = open().get()
        val mobileAgent = b.webView.settings.userAgentString
        click(b, "更多")
        click(b, "切换为电脑版")
        assertTrue(b.isDesktopMode)
        assertTrue(b.webView.settings.userAgentString.contains("Windows NT"))
        // Switching modes reloads the page exactly once.
        assertEquals(1, shadowOf(b.webView).reloadInvocations)
        click(b, "更多")
        click(b, "切换为手机版")
        // Switching back restores the original mobile user agent string.
        assertEquals(mobileAgent, b.webView.settings.userAgentString)
    }

    @Test
    fun openInBrowserStartsActionView() {
        val b = open().get()
        click(b, "浏览器")
        val started = shadowOf(b).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals(url, started.dataString)
    }

    @Test
    fun popupFirstUrlLoadsInMainView() {
        val b = open().get()
        // onCreateWindow receives a message whose obj is a WebViewTransport; the browser puts its
        // popup WebView into it and returns true.
        val transport = b.webView.WebViewTransport()
        val msg = Message.obtain(Handler(Looper.getMainLooper())).apply { obj = transport }
        assertTrue(shadowOf(b.webView).webChromeClient.onCreateWindow(b.webView, false, true, msg))
        val popup = transport.webView
        val client = shadowOf(popup).webViewClient
        @Suppress("DEPRECATION")
        assertTrue(client.shouldOverrideUrlLoading(popup, "https://example.org/popup"))
        @Suppress("DEPRECATION")
        client.shouldOverrideUrlLoading(popup, "https://example.org/second")
        ShadowLooper.idleMainLooper()
        assertEquals("https://example.org/popup", shadowOf(b.webView).lastLoadedUrl)
        assertTrue(shadowOf(popup).wasDestroyCalled())
    }

    @Test
    fun closeFinishesAndIsActiveTurnsFalse() {
        val controller = open()
        click(controller.get(), "关闭")
        assertTrue(controller.get().isFinishing)
        // Finishing alone is not enough; isActive() turns false only once the activity is
        // destroyed.
        controller.destroy()
        assertFalse(NativeBrowserActivity.isActive())
    }

    @Test
    fun emptyOrMissingUrlIsRefused() {
        // An empty URL and a missing one get the same refusal.
        listOf("""{"url":"","title":"x"}""", """{"title":"x"}""").forEach { args ->
            assertEquals(false to "url is required", command(args))
        }
        // No browser activity was started for either.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
    }
}
