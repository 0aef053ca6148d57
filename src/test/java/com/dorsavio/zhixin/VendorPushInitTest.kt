package com.dorsavio.zhixin

import android.content.Intent
import android.content.pm.PackageInfo
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowWebView
import rustcore.RustCore

/**
 * Consent on the page -> vendor push init -> the vendor's token to the page. The ROM is
 * detected once per process, so this class runs in a JVM of its own (pom: surefire execution
 * vendor-push-init) with the device set to Xiaomi first; src/test/res gives placeholder push ids.
 */
@RunWith(RobolectricTestRunner::class)
class VendorPushInitTest {
    private fun registered() = ShadowLog.getLogsForTag("MiPushClient").any { it.msg.contains("appId=test-xiaomi-app-id") }

    @Test
    fun consentOnThePageRegistersWithTheVendorAndItsTokenReachesThePage() {
        ShadowBuild.setManufacturer("Xiaomi")
        ShadowWebView.setCurrentWebViewPackage(PackageInfo().apply { packageName = "com.google.android.webview"; versionName = "120.0" })
        val app = RuntimeEnvironment.getApplication()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        assertFalse(registered())

        val ipc = shadowOf(RustCore.webView!!).getJavascriptInterface("ipc") as Ipc
        ipc.postMessage("""{"cmd":"plugin:zhixin|agreePrivacy","callback":1,"error":2,"payload":{}}""")
        ShadowLooper.idleMainLooper()
        val deadline = System.currentTimeMillis() + 10_000 // the init runs on a thread of its own
        while (!registered() && System.currentTimeMillis() < deadline) Thread.sleep(20)
        assertTrue(registered())

        app.sendBroadcast(Intent("com.xiaomi.mipush.RECEIVE_MESSAGE").setPackage(app.packageName)
            .putExtra("type", "register").putStringArrayListExtra("args", arrayListOf("mi-token-1")))
        ShadowLooper.idleMainLooper()
        assertTrue(ShadowLog.getLogsForTag("Plugin").any { it.msg == """event onPushTokenReceived {"vendor":"xiaomi","token":"mi-token-1"}""" })
        main.pause().stop().destroy()
    }
}
