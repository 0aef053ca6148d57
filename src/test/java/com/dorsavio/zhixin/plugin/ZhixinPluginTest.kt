/*
 * Exercises ZhixinPlugin inside the real MainActivity, whose core loads the plugins, across deep
 * links, incoming calls, push tokens, theme, WeChat login, audio routing, proximity, display
 * posture, notifications, settings, contacts, sharing and assets. start() ends any previous
 * activity and builds a new one with the given intent, idling the main looper so launch work runs;
 * each test begins with a plain intent and tearDown destroys what is left. send() issues a command
 * through the activity's PluginManager and returns a function that waits up to five seconds for
 * the answer, so a test can act between sending and reading. Events the plugin sends to the page
 * are read back from the "Plugin" log tag.
 */
package com.dorsavio.zhixin.plugin

import android.app.NotificationManager
import android.content.ContentProvider
import android.content.ContentValues
import android.content.ContextWrapper
import android.content.Context
import android.content.Intent
import android.database.MatrixCursor
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.hardware.Sensor
import android.hardware.SensorManager
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.provider.ContactsContract
import android.provider.Settings
import android.util.Base64
import androidx.appcompat.app.AppCompatDelegate
import com.dorsavio.zhixin.MainActivity
import com.dorsavio.zhixin.wxapi.WXEntryActivity
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.modelmsg.SendAuth
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.AudioDeviceInfoBuilder
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor
import java.time.Duration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class ZhixinPluginTest {
    private lateinit var activity: MainActivity
    /**
     * Null before the first start; kept so start() and tearDown can end the running activity.
     */
    private var started: ActivityController<MainActivity>? = null

    /** The host starts the app; the core makes the web view and loads the plugins into the activity. */
    private fun start(intent: Intent = Intent()) {
        val app = RuntimeEnvironment.getApplication()
        // The old activity's lifecycle ends before the new one begins.
        started?.pause()?.stop()?.destroy()
        // setClass points any given intent at MainActivity while keeping its data and extras.
        started = Robolectric.buildActivity(MainActivity::class.java, intent.setClass(app, MainActivity::class.java)).setup()
        activity = started!!.get()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Before
    fun setUp() = start()

    /** The activity goes away with its test, as the system would end it. */
    @After
    fun tearDown() {
        started?.pause()?.stop()?.destroy()
    }

    /** Sends a command the way the page does; the answer, once it comes. */
    private fun send(name: String, args: String = "{}"): () -> Pair<Boolean, String>? {
        var answer: Pair<Boolean, String>? = null
        val done = CountDownLatch(1)
        // The latch lets the answer arrive from another thread; the main looper is idled once so
        // main-thread work runs.
        activity.pluginManager.runCommand("zhixin", name, args) { ok, payload -> answer = ok to payload; done.countDown() }
        shadowOf(Looper.getMainLooper()).idle()
        // Waits at most five seconds and gives null if nothing came, which makes command() fail on
        // its !!.
        return { done.await(5, TimeUnit.SECONDS); answer }
    }

    private fun command(name: String, args: String = "{}") = send(name, args)()!!

    /**
     * The trailing space keeps longer event names that begin with the same text from matching.
     */
    private fun events(name: String) = ShadowLog.getLogsForTag("Plugin").map { it.msg }.filter { it.startsWith("event $name ") }

    @Test
    fun `a chat deep link reaches the page, which reads it back`() {
        start(Intent().setData(Uri.parse("zhixin://chat?roomId=42")))
        // The link in the launch intent's data is sent to the page as an event.
        assertTrue(events("deep_link_received").last().contains("roomId=42"))
        val (ok, payload) = command("getInitialDeepLinkUrl")
        assertTrue(ok)
        assertEquals("zhixin://chat?roomId=42", JSONObject(payload).getString("url"))
        // The person switches away and back: the link is not sent again
        val sent = events("deep_link_received").size
        // Going through restart and resume delivers the same intent again without a new event.
        started!!.pause().stop().restart().resume()
        assertEquals(sent, events("deep_link_received").size)
    }

    @Test
    fun `an incoming call reaches the page, which takes it once`() {
        start(Intent().putExtra("zhixin_call_payload", """{"category":"VOIP","roomId":"r1"}"""))
        assertEquals(1, events("onIncomingCallWakeup").size)
        // The payload from the launch extra comes back as a string, unchanged.
        val pending = JSONObject(command("getPendingCall").second)
        assertEquals("""{"category":"VOIP","roomId":"r1"}""", pending.getString("payload"))
        // Ten seconds of looper time pass without a second wakeup event.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        assertEquals(1, events("onIncomingCallWakeup").size)
        // The person switches away and back: the call is not sent again
        started!!.pause().stop().restart().resume()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, events("onIncomingCallWakeup").size)
        // After the first read and the restart the pending payload is JSON null.
        assertEquals(JSONObject.NULL, JSONObject(command("getPendingCall").second).get("payload"))
    }

    @Test
    fun `a push token that comes before the plugin is loaded is delivered on load`() {
        // With no plugin instance the token is held until a plugin is loaded.
        ZhixinPlugin.instance = null
        ZhixinPlugin.onPushTokenReceived("xiaomi", "token-1")
        start()
        // Exactly one event, with vendor and token as JSON.
        assertEquals(listOf("""event onPushTokenReceived {"vendor":"xiaomi","token":"token-1"}"""), events("onPushTokenReceived"))
    }

    @Test
    fun `setThemeMode dark turns the app dark`() {
        assertTrue(command("setThemeMode", """{"isDark":true,"pattern":"dark"}""").first)
        shadowOf(Looper.getMainLooper()).idle()
        // The dark pattern sets night mode YES, stores the pattern in preferences and paints the
        // window background #121212.
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        assertEquals("dark", activity.getSharedPreferences("zhixin_theme_pref", Context.MODE_PRIVATE).getString("theme_pattern", null))
        assertEquals(Color.parseColor("#121212"), (activity.window.decorView.background as ColorDrawable).color)
    }

    @Test
    fun `WeChat login resolves with the code WeChat hands to WXEntryActivity`() {
        val answer = send("wechatLogin", """{"appId":"wx0123456789"}""")
        // The app id from the command is recorded on the plugin class.
        assertEquals("wx0123456789", ZhixinPlugin.lastAppId)
        // WeChat answers the way its SDK does: an intent to the app's WXEntryActivity
        val wechat = object : ContextWrapper(activity.applicationContext) {
            // Reports WeChat's package name as the context's own.
            override fun getPackageName() = "com.tencent.mm"
        }
        // Sends to WXEntryActivity the bundle of a successful SendAuth response carrying code
        // CODE42, with the token key WeChat sets.
        MMessageActV2.send(wechat, MMessageActV2.Args().apply {
            targetPkgName = activity.packageName
            targetClassName = WXEntryActivity::class.java.name
            token = "com.tencent.mm.openapi.token"
            bundle = Bundle().also {
                SendAuth.Resp().apply { code = "CODE42"; errCode = 0 }.toBundle(it)
                it.putString("wx_token_key", "com.tencent.mm.openapi.token")
            }
        })
        val delivered = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        // create() alone runs WXEntryActivity's handling of the response.
        Robolectric.buildActivity(WXEntryActivity::class.java, delivered).create()
        // The waiting login answers with the code from that response.
        assertEquals(true to """{"code":"CODE42"}""", answer())
    }

    @Test
    fun `communication mode routes to the speaker`() {
        val am = activity.getSystemService(AudioManager::class.java)!!
        val speaker = AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_BUILTIN_SPEAKER).build()
        // The built-in speaker is the only communication device offered.
        shadowOf(am).setAvailableCommunicationDevices(listOf(speaker))
        assertTrue(command("setCommunicationMode", """{"enable":true}""").first)
        val state = JSONObject(command("getAudioRouteState").second)
        // Enabling puts the audio manager in MODE_IN_COMMUNICATION and routes to the speaker.
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, am.mode)
        assertEquals("speaker", state.getString("route"))
        assertFalse(state.getBoolean("hasHeadsetOrBluetooth"))
        // Communication mode is turned off again before the test ends.
        command("setCommunicationMode", """{"enable":false}""")
    }

    @Test
    fun `a missing required argument is rejected`() {
        val (ok, message) = command("setCommunicationMode", "{}")
        assertFalse(ok)
        // The message names the missing argument.
        assertEquals("enable is required", message)
    }

    @Test
    fun `a near reading reaches the page and routes to the earpiece`() {
        val sensors = shadowOf(activity.getSystemService(SensorManager::class.java)!!)
        val proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY)
        // A range of 5 with a reading of 0 counts as near.
        shadowOf(proximity).setMaximumRange(5f)
        sensors.addSensor(proximity)
        assertTrue(command("startProximitySensor").first)
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(proximity, floatArrayOf(0f)).build())
        assertEquals(listOf("event onProximityChanged {\"isNear\":true}"), events("onProximityChanged"))
        // A near reading moves the route off the speaker to the earpiece.
        assertFalse(AudioRouteManager.isSpeakerOnActive)
        assertTrue(command("stopProximitySensor").first)
        // Stopping unregisters the plugin's sensor listener.
        assertTrue(sensors.listeners.isEmpty())
        // AudioRouteManager's state is read on the object, so it is routed back to the speaker
        // before the test ends.
        AudioRouteManager.routeToSpeaker(activity)
    }

    @Test
    fun `display posture gives the viewport and insets`() {
        val posture = JSONObject(command("getDisplayPosture").second)
        // The viewport is the configuration's screen size in dp.
        assertEquals(activity.resources.configuration.screenWidthDp, posture.getInt("viewportWidth"))
        assertEquals(activity.resources.configuration.screenHeightDp, posture.getInt("viewportHeight"))
        assertTrue(posture.getJSONObject("safeAreaInsets").has("top"))
        // One posture event reached the page.
        assertEquals(1, events("onDisplayPostureChange").size)
    }

    @Test
    fun `a chat notification opens its room and the badge at zero clears it`() {
        assertTrue(command("sendChatNotification", """{"title":"Ann","body":"hi","roomId":"42"}""").first)
        val nm = shadowOf(activity.getSystemService(NotificationManager::class.java)!!)
        val posted = nm.allNotifications.single()
        assertEquals("Ann", posted.extras.getCharSequence("android.title").toString())
        assertEquals("hi", posted.extras.getCharSequence("android.text").toString())
        // Tapping the notification opens the chat deep link for its room.
        assertEquals(Uri.parse("zhixin://chat?roomId=42"), shadowOf(posted.contentIntent).savedIntent.data)
        assertTrue(command("setBadge", """{"count":0}""").first)
        // A badge count of zero cancels every posted notification.
        assertTrue(nm.allNotifications.isEmpty())
    }

    @Test
    fun `openAppSettings starts the app's details page`() {
        assertTrue(command("openAppSettings").first)
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started.action)
        // The settings page is opened for this app's package.
        assertEquals(Uri.parse("package:" + activity.packageName), started.data)
    }

    @Test
    fun `readContacts returns the contacts the device holds`() {
        // FakeContacts answers every query under the contacts authority.
        Robolectric.setupContentProvider(FakeContacts::class.java, ContactsContract.AUTHORITY)
        val (ok, payload) = command("readContacts")
        assertTrue(ok)
        val contacts = JSONObject(payload).getJSONArray("contacts")
        assertEquals(2, contacts.length())
        assertEquals("Ann", contacts.getJSONObject(0).getString("name"))
        // Rows come back in provider order, Ann first, with her phone.
        assertEquals("+86 10 1234", contacts.getJSONObject(0).getString("phone"))
    }

    @Test
    fun `shareText opens the chooser with the text`() {
        assertTrue(command("shareText", """{"text":"hello","title":"Share"}""").first)
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION")
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("hello", send.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun `loadAssetBytes answers an asset as base64 and rejects a missing one`() {
        val (ok, payload) = command("loadAssetBytes", """{"path":"images/android-logo-mask.png"}""")
        assertTrue(ok)
        val bytes = activity.assets.open("images/android-logo-mask.png").use { it.readBytes() }
        // The answer is the asset's bytes in Base64 without line breaks, under "certBytes".
        assertEquals(Base64.encodeToString(bytes, Base64.NO_WRAP), JSONObject(payload).getString("certBytes"))
        // A missing asset answers failure.
        assertFalse(command("loadAssetBytes", """{"path":"certs/missing.cer"}""").first)
    }

    /**
     * Every query answers the same two rows, filled by position into whatever columns the caller
     * projects, so the first projected column gets the name and the second the phone; writes
     * change nothing.
     */
    class FakeContacts : ContentProvider() {
        override fun onCreate() = true
        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?) =
            MatrixCursor(projection).apply {
                addRow(arrayOf("Ann", "+86 10 1234"))
                addRow(arrayOf("Bo", "+86 10 5678"))
            }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
    }
}
