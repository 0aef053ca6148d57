/*
 * Drives ShareActivity with ACTION_SEND and ACTION_SEND_MULTIPLE intents, taps a choice on its
 * bottom sheet, and checks the MainActivity intent it starts. That intent is then fed to a real
 * MainActivity to see what lands in RustCore.shareQueue. Deep links and the fs plugin are checked
 * by posting JSON messages to the WebView's "ipc" JavaScript interface and reading the reply
 * recorded in RustCore.ipcAnswers. RustCore's lists are process-wide and keep growing across
 * tests, so the helpers read only what a step added.
 */
package com.dorsavio.zhixin

import android.app.Application
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.bytes.SharedFileHelper
import com.google.android.material.bottomsheet.BottomSheetDialog
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowLooper
import rustcore.RustCore
import java.io.File

/** Share intake, the share screen, zhixin:// deep links beside them, the fs plugin. */
@RunWith(RobolectricTestRunner::class)
class ShareIntakeTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    /**
     * setup() runs create, start and resume, so the sheet is already showing when this returns.
     * The extras lambda runs with the Intent as its receiver.
     */
    private fun share(action: String, type: String, extras: Intent.() -> Unit): ShareActivity =
        Robolectric.buildActivity(ShareActivity::class.java, Intent(app, ShareActivity::class.java).setAction(action).setType(type).apply(extras)).setup().get()

    /**
     * The cast throws if the newest dialog is not the share sheet, for example after another
     * dialog has opened.
     */
    private fun sheet() = ShadowDialog.getLatestDialog() as BottomSheetDialog

    /** Taps what shows [text] on the sheet, as a person does. */
    private fun tap(text: String) {
        // Depth-first search in child order that returns the first TextView whose text equals the
        // label, or null.
        fun find(v: View): View? = if ((v as? TextView)?.text == text) v
            else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        // The !! makes a missing label fail the test at once rather than later on a null.
        var v = find(sheet().window!!.decorView)!!
        // The label itself may not take clicks, so this climbs to the nearest clickable ancestor,
        // the way a touch on the row would land.
        while (!v.isClickable) v = v.parent as View
        v.performClick()
        // Runs the work the click posted, such as dismissing the sheet and starting an activity,
        // before the caller asserts.
        ShadowLooper.idleMainLooper()
    }

    /**
     * The shadow resolver serves the bytes "pixels of <name>" for this URI; sendMultipleImages
     * reads them back from the copied file.
     */
    private fun image(name: String): Uri = Uri.parse("content://com.example.gallery/images/$name").also { u ->
        shadowOf(app.contentResolver).registerInputStreamSupplier(u) { "pixels of $name".byteInputStream() }
    }

    private val started = mutableListOf<ActivityController<MainActivity>>()

    // AppCompat applies a night mode change to every live activity, also to those of earlier tests
    @After
    fun destroyActivities() = started.forEach { it.pause().stop().destroy() }

    private fun startMain(intent: Intent) = Robolectric.buildActivity(MainActivity::class.java, intent).setup().also { started += it }

    /**
     * Posts with callback id 1 and error id 2, then returns the one answer the call added.
     * single() fails if the command gave no answer, or more than one, by the time postMessage
     * returns.
     */
    private fun command(cmd: String, args: JSONObject): String {
        // The answer count is taken first because ipcAnswers holds every answer since the process
        // started.
        val seen = RustCore.ipcAnswers.size
        val msg = JSONObject().put("cmd", cmd).put("callback", 1).put("error", 2).put("payload", args)
        (shadowOf(RustCore.webView!!).getJavascriptInterface("ipc") as Ipc).postMessage(msg.toString())
        return RustCore.ipcAnswers.drop(seen).single()
    }

    @Test
    fun sendTextChooseChat_startsMainWithChoice_andQueuesIntent() {
        share(Intent.ACTION_SEND, "text/plain") { putExtra(Intent.EXTRA_TEXT, "hello") }
        assertTrue(sheet().isShowing)
        tap("发送给会话")
        val started = shadowOf(app).nextStartedActivity
        assertEquals(MainActivity::class.java.name, started.component?.className)
        assertEquals("hello", started.getStringExtra(Intent.EXTRA_TEXT))
        assertEquals("chat", started.getStringExtra("zhixin_share_action"))
        startMain(started)
        // last() is used because the queue keeps entries from earlier tests. The entry is in
        // intent-URI form, where "S." marks a string extra.
        val queued = RustCore.shareQueue.last()
        assertTrue(queued, queued.contains("action=android.intent.action.SEND;") && queued.contains("S.zhixin_share_action=chat") && queued.contains("hello"))
    }

    @Test
    fun sendMultipleImages_givesFileCopiesUnderFilesDirDoc() {
        share(Intent.ACTION_SEND_MULTIPLE, "image/*") { putParcelableArrayListExtra(Intent.EXTRA_STREAM, arrayListOf(image("1.jpg"), image("2.png"))) }
        tap("上传到网盘")
        val streams = shadowOf(app).nextStartedActivity.getParcelableArrayListExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        assertEquals(listOf("file" to "1.jpg", "file" to "2.png"), streams.map { it.scheme to File(it.path!!).name })
        // Every copy must sit directly in filesDir/doc and keep its source file name.
        streams.forEach { assertEquals(File(app.filesDir, "doc").path, File(it.path!!).parent) }
        assertEquals("pixels of 2.png", File(streams[1].path!!).readText())
    }

    @Test
    fun fileFromOwnDataFolder_isDropped() {
        // A file URI inside the app's own data directory must be dropped, while the gallery image
        // shared beside it goes through.
        val own = Uri.fromFile(File(app.applicationInfo.dataDir, "databases/chat.db"))
        share(Intent.ACTION_SEND_MULTIPLE, "*/*") { putParcelableArrayListExtra(Intent.EXTRA_STREAM, arrayListOf(own, image("3.jpg"))) }
        tap("发送给会话")
        val streams = shadowOf(app).nextStartedActivity.getParcelableArrayListExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        assertEquals(listOf("3.jpg"), streams.map { File(it.path!!).name })
    }

    @Test
    fun appPrivateFile_isRefused_whileTheSandboxsOwnCopyIsTakenAsItIs() {
        val private = File(app.filesDir, "secret.txt").apply { writeText("private") }
        val copy = File(app.filesDir, "doc/a.txt").apply { parentFile!!.mkdirs(); writeText("shared") }
        // A file in filesDir outside doc gives null. A file already under filesDir/doc comes back
        // as its own path, with no new copy made.
        assertNull(SharedFileHelper.copyUriToSandbox(app, Uri.fromFile(private)))
        assertEquals(copy.path, SharedFileHelper.copyUriToSandbox(app, Uri.fromFile(copy)))
    }

    @Test
    fun cancel_finishesWithNothingSent() {
        val byButton = share(Intent.ACTION_SEND, "text/plain") { putExtra(Intent.EXTRA_TEXT, "hello") }
        tap("取消")
        val byBack = share(Intent.ACTION_SEND, "text/plain") { putExtra(Intent.EXTRA_TEXT, "hello") }
        // cancel() stands for back or a tap outside the sheet; the idle lets the cancel listener
        // run.
        sheet().cancel()
        ShadowLooper.idleMainLooper()
        assertTrue(byButton.isFinishing && byBack.isFinishing)
        // Null here means neither way of cancelling started any activity.
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun viewZhixinLink_reachesDeepLinkPath_notTheShareQueue() {
        val main = startMain(Intent(app, MainActivity::class.java).setAction(Intent.ACTION_VIEW).setData(Uri.parse("zhixin://chat?roomId=7")))
        // JSONObject escapes "/" as "\/", which is why the URL in the expected answer looks like
        // that.
        assertEquals("plugin:zhixin|getInitialDeepLinkUrl ok {\"url\":\"zhixin:\\/\\/chat?roomId=7\"}", command("plugin:zhixin|getInitialDeepLinkUrl", JSONObject()))
        main.newIntent(Intent(app, MainActivity::class.java).setAction(Intent.ACTION_VIEW).setData(Uri.parse("zhixin://chat?roomId=8")))
        // The plugin's events are seen through its log lines under the "Plugin" tag. The launch
        // link and the one from newIntent must both appear.
        val events = ShadowLog.getLogsForTag("Plugin").map { it.msg }.filter { it.startsWith("event deep_link_received") }
        assertTrue(events.toString(), events.any { "roomId=7" in it } && events.any { "roomId=8" in it })
        assertTrue(RustCore.shareQueue.none { it.startsWith("zhixin:") })
    }

    @Test
    fun getFileDescriptor_assetAndContentUrisAnswerFds() {
        startMain(Intent(app, MainActivity::class.java))
        val copy = File(app.cacheDir, "_assets/images/android-logo-mask.png").canonicalPath
        for (uri in listOf("asset://localhost/images/android-logo-mask.png", "content://com.dorsavio.zhixin.fileprovider/cache/_assets/images/android-logo-mask.png")) {
            val answer = command("plugin:fs|getFileDescriptor", JSONObject().put("uri", uri).put("mode", "r"))
            assertTrue(answer, answer.startsWith("plugin:fs|getFileDescriptor ok "))
            // On a host with /proc, the fd's link resolves to the file it opened. Both URI forms
            // must lead to the same extracted copy under cacheDir/_assets.
            assertEquals(copy, File("/proc/self/fd/" + JSONObject(answer.substringAfter(" ok ")).getInt("fd")).canonicalPath)
        }
    }

    @Test
    fun getFileDescriptor_escapingPathRefused() {
        startMain(Intent(app, MainActivity::class.java))
        val answer = command("plugin:fs|getFileDescriptor", JSONObject().put("uri", "asset://localhost/../shared_prefs/x.xml").put("mode", "r"))
        // The ".." segment is refused, and the error message names the relative path as given.
        assertEquals("plugin:fs|getFileDescriptor error invalid asset path: ../shared_prefs/x.xml", answer)
    }
}
