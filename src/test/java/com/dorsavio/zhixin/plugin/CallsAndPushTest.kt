/*
 * Tests incoming calls and push end to end under Robolectric. Vendor push broadcasts and call
 * actions go to the app's receivers; ZhixinPlugin commands run through a PluginManager on a plain
 * Activity; services the app starts are built by hand from the started-service queue. The page
 * side is seen through "event <name> <json>" lines logged under the "Plugin" tag. The ringing and
 * call session in CallWakeupHelper and ZhixinPlugin.instance are process-wide, so @After resets
 * all three before the next test.
 */
package com.dorsavio.zhixin.plugin

import android.app.Activity
import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.app.Service
import android.graphics.Bitmap
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.WebView
import android.widget.Button
import android.widget.TextView
import app.tauri.plugin.PluginManager
import androidx.startup.InitializationProvider
import com.dorsavio.zhixin.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ServiceController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowWebView
import org.robolectric.shadows.ShadowWindowManagerImpl
import org.robolectric.shadows.util.DataSource
import rustcore.RustCore
import java.io.ByteArrayOutputStream
import java.net.InetAddress
import java.net.ServerSocket
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread

/** Push receivers, call wake-up, call notification, answer/decline, floating window, keep-alive. */
@RunWith(RobolectricTestRunner::class)
class CallsAndPushTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * The VOIP category marks this payload as a call; several tests look for its roomId r1 and
     * caller name A in what comes out.
     */
    private val callJson = """{"category":"VOIP","roomId":"r1","callerName":"A"}"""

    @Before
    fun setUp() {
        // The host plays any media source (Robolectric's media player needs to be told how long it is).
        ShadowMediaPlayer.setMediaInfoProvider { _: DataSource -> ShadowMediaPlayer.MediaInfo(3000, 0) }
        // MainActivity needs a WebView provider, or it takes its fallback path.
        ShadowWebView.setCurrentWebViewPackage(PackageInfo().apply { packageName = "com.google.android.webview"; versionName = "120.0" })
    }

    @After
    fun tearDown() {
        // Stops any ringing and ends the call session a test left behind, so each test starts
        // idle.
        CallWakeupHelper.stopRinging(app)
        CallWakeupHelper.exitCallSession()
        // Clears the process-wide plugin reference a test's plugin left, so the next test starts
        // without one.
        ZhixinPlugin.instance = null
    }

    private fun deliver(intent: Intent) {
        // setPackage makes the broadcast explicit to this app; the idle lets the receivers run
        // before the test asserts.
        app.sendBroadcast(intent.setPackage(app.packageName))
        ShadowLooper.idleMainLooper()
    }

    /** The plugin loaded into a plugin manager on an activity, as the core does at start. */
    private fun loadPlugin(): PluginManager {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Loading on a plain Activity gives the plugin its host without MainActivity's start-up.
        return PluginManager(activity).apply { load(WebView(activity), "zhixin", ZhixinPlugin(activity)) }
    }

    private fun command(manager: PluginManager, name: String, args: String = "{}"): Boolean {
        var ok = false
        // The success flag is true only if the callback ran, and reported success, before
        // runCommand returned.
        manager.runCommand("zhixin", name, args) { success, _ -> ok = success }
        return ok
    }

    /** The host runs the service the app started. */
    private fun runStartedService(): ServiceController<out Service> {
        // Takes, and so removes, the next service start the app requested; it fails if there is
        // none.
        val intent = shadowOf(app).nextStartedService
        val cls = Class.forName(intent.component!!.className).asSubclass(Service::class.java)
        // Robolectric does not run started services on its own, so this creates the service and
        // delivers the start intent with flags 0 and start id 1.
        return Robolectric.buildService(cls, intent).create().startCommand(0, 1)
    }

    /**
     * Only views added as application overlays count, which leaves out the app's ordinary windows.
     */
    private fun overlays() = Shadow.extract<ShadowWindowManagerImpl>(app.getSystemService(Context.WINDOW_SERVICE)).views
        .filter { (it.layoutParams as WindowManager.LayoutParams).type == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY }

    /**
     * Depth-first list of every TextView's text; buttons are TextViews, so their labels count too.
     */
    private fun texts(v: View): List<String> =
        if (v is ViewGroup) (0 until v.childCount).flatMap { texts(v.getChildAt(it)) } else listOfNotNull((v as? TextView)?.text?.toString())

    /**
     * The space after the name keeps an event whose name merely starts with this one from
     * matching.
     */
    private fun events(name: String) = ShadowLog.getLogsForTag("Plugin").filter { it.msg.startsWith("event $name ") }

    @Test
    fun xiaomiPassThroughCallRingsBringsMainActivityForwardAndThePageGetsTheCall() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        deliver(Intent("com.xiaomi.mipush.RECEIVE_MESSAGE").putExtra("type", "pass_through").putExtra("content", callJson))

        assertTrue(CallWakeupHelper.isRinging())
        assertTrue(CallWakeupHelper.isCallSessionActive())
        // The push alone must have queued a MainActivity start that carries the raw payload.
        val started = shadowOf(app).nextStartedActivity
        assertEquals(MainActivity::class.java.name, started.component!!.className)
        assertEquals(callJson, started.getStringExtra(NotificationConstants.EXTRA_CALL_PAYLOAD))
        // Hands that intent to the running activity, as bringing it forward would.
        main.newIntent(started)
        ShadowLooper.idleMainLooper()
        assertTrue(events("onIncomingCallWakeup").any { it.msg.contains("r1") })
        main.pause().stop().destroy()
    }

    @Test
    fun tokenCallbackReachesThePage() {
        loadPlugin()
        deliver(Intent("com.vivo.pushclient.action.RECEIVE").putExtra("type", "reg_id").putExtra("regId", "vivo-token-1"))

        // single() also checks that the token was delivered exactly once.
        assertTrue(events("onPushTokenReceived").single().msg.contains("\"token\":\"vivo-token-1\""))
    }

    @Test
    fun callScreenStartedWithThePayloadIsNotReopened() {
        val intent = Intent(app, MainActivity::class.java)
            .putExtra(NotificationConstants.EXTRA_CALL_PAYLOAD, """{"category":"VOIP","roomId":"r4","callerName":"C"}""")
        val controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        ShadowLooper.idleMainLooper()

        assertTrue(CallWakeupHelper.isCallSessionActive())
        // Drains every queued activity start; none may reopen MainActivity, which already shows
        // this call.
        assertTrue(generateSequence { shadowOf(app).nextStartedActivity }.none { it.component?.className == MainActivity::class.java.name })
        controller.pause().stop().destroy()
    }

    @Test
    fun nonCallPayloadOnlyLogs() {
        deliver(Intent("com.vivo.pushclient.action.RECEIVE").putExtra("type", "transmission")
            .putExtra("message", """{"category":"chat","roomId":"r2"}"""))

        assertTrue(ShadowLog.getLogsForTag("PushPayloadParser").any { it.msg.contains("[vivo] Received normalized push payload") })
        assertFalse(CallWakeupHelper.isRinging())
        // A chat-category payload is only logged: no ringing and no activity start.
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun showCallNotificationPostsAnswerAndDecline() {
        val manager = loadPlugin()
        // The command takes the call payload as a JSON string inside its arguments, hence quote().
        assertTrue(command(manager, "showCallNotification", """{"payload":${org.json.JSONObject.quote(callJson)}}"""))
        runStartedService()

        val nm = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The notification exists only after runStartedService runs the service.
        val n = shadowOf(nm).getNotification(IncomingCallService.NOTIFICATION_ID)
        assertEquals("A", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        assertEquals(Notification.CATEGORY_CALL, n.category)
        // The answer and decline actions are PendingIntents; the shadow gives back the intents
        // they wrap.
        val answer = shadowOf(n.extras.getParcelable(Notification.EXTRA_ANSWER_INTENT, android.app.PendingIntent::class.java)).savedIntent
        val decline = shadowOf(n.extras.getParcelable(Notification.EXTRA_DECLINE_INTENT, android.app.PendingIntent::class.java)).savedIntent
        assertEquals(CallNotificationActionReceiver.ACTION_ANSWER, answer.action)
        assertEquals(CallNotificationActionReceiver.ACTION_REJECT, decline.action)
        assertEquals(callJson, answer.getStringExtra(CallNotificationActionReceiver.EXTRA_PAYLOAD))
    }

    @Test
    fun anAvatarThatArrivesAfterTheCallEndedPostsNoNotification() {
        // A valid 4×4 PNG for the server to return as the avatar.
        val png = ByteArrayOutputStream().also { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
        val ended = CountDownLatch(1)
        // Port 0 takes a free port on loopback, with a backlog of 1.
        val server = ServerSocket(0, 1, InetAddress.getLoopbackAddress())
        // The caller's avatar server answers only once the call has ended
        val serving = thread {
            server.accept().use { s ->
                ended.await()
                s.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Type: image/png\r\nContent-Length: ${png.size}\r\nConnection: close\r\n\r\n".toByteArray() + png)
            }
        }
        val payload = """{"category":"VOIP","roomId":"r5","callerName":"D","avatar":"http://localhost:${server.localPort}/a.png"}"""
        assertTrue(command(loadPlugin(), "showCallNotification", """{"payload":${org.json.JSONObject.quote(payload)}}"""))
        val service = runStartedService()
        // The call is stopped and the service destroyed while the avatar request is still pending.
        IncomingCallService.stop(app)
        service.destroy()
        ended.countDown()
        // join returns once the held response has been written.
        serving.join()
        server.close()

        val nm = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        // Polls for about one second: the late avatar must not bring the call notification back.
        for (i in 0 until 20) { assertNull(nm.getNotification(IncomingCallService.NOTIFICATION_ID)); Thread.sleep(50) }
    }

    @Test
    fun answerStopsRingingTellsCoreAndPageAndReopensWithAutoAccept() {
        loadPlugin()
        // Ringing is started first so the answer action has ringing to stop.
        CallWakeupHelper.startRinging(app)
        deliver(Intent(CallNotificationActionReceiver.ACTION_ANSWER).putExtra(CallNotificationActionReceiver.EXTRA_PAYLOAD, callJson))

        assertFalse(CallWakeupHelper.isRinging())
        assertTrue(CallWakeupHelper.isCallSessionActive())
        val nm = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        assertNull(shadowOf(nm).getNotification(IncomingCallService.NOTIFICATION_ID))
        // The core must record the payload with response 1 for answer; decline sends no such
        // record to the page here.
        assertTrue(RustCore.callResponses.contains(callJson to 1))
        assertTrue(events("onIncomingCallWakeup").single { it.msg.contains("\"autoAccept\":\"1\"") }.msg.contains("r1"))
        val reopened = shadowOf(app).nextStartedActivity
        // The reopened activity carries auto_accept "1" and the payload, so the call screen can
        // accept at once.
        assertEquals("1", reopened.getStringExtra("auto_accept"))
        assertEquals(callJson, reopened.getStringExtra(NotificationConstants.EXTRA_CALL_PAYLOAD))
    }

    @Test
    fun declineSendsNativeCallRejected() {
        loadPlugin()
        CallWakeupHelper.startRinging(app)
        deliver(Intent(CallNotificationActionReceiver.ACTION_REJECT).putExtra(CallNotificationActionReceiver.EXTRA_PAYLOAD, callJson))

        assertFalse(CallWakeupHelper.isRinging())
        // Declining also ends the call session, unlike answering.
        assertFalse(CallWakeupHelper.isCallSessionActive())
        assertTrue(events("native_call_rejected").single().msg.contains("\"autoAccept\":\"0\""))
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun bannerShowsWhenCallScreenDoesNotComeForwardAndItsDeclineRejects() {
        loadPlugin()
        // The banner is an overlay, so overlay permission is granted first.
        ShadowSettings.setCanDrawOverlays(true)
        deliver(Intent("com.xiaomi.mipush.RECEIVE_MESSAGE").putExtra("type", "pass_through")
            .putExtra("content", """{"category":"VOIP","roomId":"r3","callerName":"B"}"""))
        // The started MainActivity never actually runs here, so after 3 s the banner appears
        // instead.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS)

        val banner = overlays().single() as ViewGroup
        // The order is caller name, invite text, then the decline and answer labels.
        assertEquals(listOf("B", "邀请你进行语音通话...", "挂断", "接听"), texts(banner))
        // Only direct children of the banner are searched for buttons.
        val buttons = (0 until banner.childCount).map { banner.getChildAt(it) }.filterIsInstance<Button>()
        buttons.single { it.text == "挂断" }.performClick()
        ShadowLooper.idleMainLooper()

        assertFalse(CallWakeupHelper.isRinging())
        // Declining removes the banner, stops ringing and sends native_call_rejected for room r3.
        assertTrue(overlays().isEmpty())
        assertTrue(events("native_call_rejected").single().msg.contains("r3"))
    }

    @Test
    fun floatingWindowShowsOnlyWhileTheAppIsInTheBackgroundAndHides() {
        ShadowSettings.setCanDrawOverlays(true)
        // The process's start-up provider, which a device creates before any activity
        Robolectric.setupContentProvider(InitializationProvider::class.java)
        val first = Robolectric.buildActivity(Activity::class.java).setup()
        val manager = PluginManager(first.get()).apply { load(WebView(first.get()), "zhixin", ZhixinPlugin(first.get())) }
        // A hide that comes before the service ran still stops it
        assertTrue(command(manager, "showOngoingCallFloatingWindow"))
        // The service was only requested, never created, yet the hide still records a stop for it.
        assertTrue(command(manager, "hideOngoingCallFloatingWindow"))
        assertEquals(OngoingCallFloatingService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)

        assertTrue(command(manager, "showOngoingCallFloatingWindow"))
        // The second show is the one whose service is actually run.
        val service = runStartedService()
        val overlay = overlays().single()
        assertEquals(listOf("正在通话中", "点击快速返回", " 〉"), texts(overlay))
        // The overlay is hidden while one of the app's activities is in the foreground.
        assertEquals(View.GONE, overlay.visibility)
        // The activity that started it opens another of the app's activities, then the app goes to the background
        val second = Robolectric.buildActivity(Activity::class.java).setup()
        first.pause().stop()
        // The second activity is still started, so the app is not yet in the background.
        assertEquals(View.GONE, overlay.visibility)
        second.pause().stop()
        // Once both activities have stopped, the overlay shows.
        assertEquals(View.VISIBLE, overlay.visibility)

        assertTrue(command(manager, "hideOngoingCallFloatingWindow"))
        assertEquals(OngoingCallFloatingService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
        service.destroy()
        // Destroying the service removes its overlay window.
        assertTrue(overlays().isEmpty())
    }

    @Test
    fun keepAliveStartsForegroundServiceAndStops() {
        val manager = loadPlugin()
        assertTrue(command(manager, "startKeepAliveService"))
        val service = runStartedService().get()
        assertTrue(KeepAliveService.isServiceRunning())
        // The service must have gone to the foreground with a notification.
        assertNotNull(shadowOf(service).lastForegroundNotification)

        assertTrue(command(manager, "stopKeepAliveService"))
        assertEquals(KeepAliveService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
        // The running flag is already false after the stop command, although the test never
        // destroys the service.
        assertFalse(KeepAliveService.isServiceRunning())
    }
}
