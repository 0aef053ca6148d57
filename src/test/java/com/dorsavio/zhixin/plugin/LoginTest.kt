/*
 * Checks ZhixinPlugin's biometric credential and one-click login commands through a real
 * PluginManager, with Robolectric's biometric manager and prompt shadows. setUp installs
 * HostKeyStore, builds a FragmentActivity that reports a fingerprint feature and loads the plugin
 * under the name "zhixin". send() runs a command, idles the main looper and parses whatever answer
 * arrived by then, or gives null if none did. A saved credential lasts for the rest of its test,
 * so status, prompt and removal are checked after save().
 */
package com.dorsavio.zhixin.plugin

import android.content.pm.PackageManager
import android.hardware.biometrics.BiometricManager
import android.hardware.biometrics.BiometricPrompt
import android.webkit.WebView
import androidx.fragment.app.FragmentActivity
import app.tauri.plugin.PluginManager
import com.dorsavio.zhixin.HostKeyStore
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager
import org.robolectric.shadows.ShadowBiometricPrompt
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class LoginTest {
    private lateinit var activity: FragmentActivity
    private lateinit var manager: PluginManager
    private var answer: String? = null

    @Before
    fun setUp() {
        HostKeyStore.install()
        activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // With the fingerprint feature present, status reports the type "fingerprint".
        shadowOf(activity.packageManager).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true)
        manager = PluginManager(activity)
        manager.load(WebView(activity), "zhixin", ZhixinPlugin(activity))
    }

    /**
     * answer is reset first, so a command that only answers later, such as the prompt, gives null
     * here.
     */
    private fun send(command: String, args: String): JSONObject? {
        answer = null
        manager.runCommand("zhixin", command, args) { _, payload -> answer = payload }
        ShadowLooper.idleMainLooper()
        return answer?.let { JSONObject(it) }
    }

    /**
     * !! fails the test if the save does not answer at once.
     */
    private fun save(account: String) =
        send("saveBiometricCredential", """{"account":"$account","uid":"u-1","refreshToken":"rt-1"}""")!!

    @Test
    fun statusComesFromTheBiometricManager() {
        val status = send("checkBiometricStatus", "{}")!!
        assertTrue(status.getBoolean("available"))
        assertEquals("fingerprint", status.getString("biometricType"))
        assertFalse(status.getBoolean("hasCredential"))
        // With authentication unavailable, status answers "none" and the no-hardware status code.
        Shadow.extract<ShadowBiometricManager>(activity.getSystemService(BiometricManager::class.java)).setCanAuthenticate(false)
        val off = send("checkBiometricStatus", "{}")!!
        assertFalse(off.getBoolean("available"))
        assertEquals("none", off.getString("biometricType"))
        assertEquals(BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE, off.getInt("statusCode"))
    }

    @Test
    fun savedAccountIsBound() {
        assertTrue(save("alice").getBoolean("success"))
        val status = send("checkBiometricStatus", """{"account":"alice"}""")!!
        assertTrue(status.getBoolean("hasCredential"))
        assertEquals("alice", status.getString("boundAccount"))
    }

    @Test
    fun authenticateShowsThePromptAndAnswersTheCredential() {
        save("alice")
        // The prompt command gives no answer until the prompt ends.
        assertEquals(null, send("authenticateBiometricLogin", """{"account":"alice"}"""))
        assertEquals("指纹安全登录", ShadowBiometricPrompt.getCurrentPrompt()!!.title)
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
        // The success callback's answer is delivered only once the looper runs.
        ShadowLooper.idleMainLooper()
        val unlocked = JSONObject(answer!!)
        assertTrue(unlocked.getBoolean("success"))
        assertEquals("alice", unlocked.getString("account"))
        assertEquals("u-1", unlocked.getString("uid"))
        assertEquals("rt-1", unlocked.getString("refreshToken"))
    }

    @Test
    fun cancelledPromptAnswersCancelled() {
        save("alice")
        // No account is passed; the prompt still runs for the saved credential.
        send("authenticateBiometricLogin", "{}")
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED, "cancelled")
        ShadowLooper.idleMainLooper()
        val result = JSONObject(answer!!)
        assertFalse(result.getBoolean("success"))
        assertTrue(result.getBoolean("cancelled"))
    }

    @Test
    fun removeClearsTheCredential() {
        save("alice")
        assertTrue(send("removeBiometricCredential", """{"account":"alice"}""")!!.getBoolean("success"))
        val status = send("checkBiometricStatus", "{}")!!
        assertFalse(status.getBoolean("hasCredential"))
        // After removal the bound account reads as an empty string.
        assertEquals("", status.getString("boundAccount"))
        // With no credential stored, the prompt command answers failure at once.
        assertFalse(send("authenticateBiometricLogin", """{"account":"alice"}""")!!.getBoolean("success"))
    }

    @Test
    fun missingAccountIsRejected() {
        // The account field is left out on purpose.
        val result = send("saveBiometricCredential", """{"uid":"u-1","refreshToken":"rt-1"}""")!!
        assertFalse(result.getBoolean("success"))
        assertEquals("缺少账号或登录凭证参数", result.getString("message"))
    }

    @Test
    fun oneClickPreloadAndLoginAnswerTheSdkFailure() {
        // The one-click SDK cannot run here, so both commands answer its failure code and message,
        // and the login answer carries no access token.
        val preload = send("preloadOneClickLogin", """{"sdkSecret":"secret"}""")!!
        assertFalse(preload.getBoolean("available"))
        assertEquals("600008", preload.getString("code"))
        assertEquals("请先开启手机移动数据流量后再使用一键登录", preload.getString("message"))
        val login = send("oneClickLogin", """{"sdkSecret":"secret"}""")!!
        assertFalse(login.getBoolean("success"))
        assertFalse(login.getBoolean("cancelled"))
        assertEquals("600008", login.getString("code"))
        assertFalse(login.has("accessToken"))
    }
}
