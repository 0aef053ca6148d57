/*
 * Keeps a login credential encrypted under an AES/GCM key in the Android Keystore and hands it to
 * the Tauri caller only after a BiometricPrompt success. saveCredential encrypts a JSON of
 * account, uid and refresh token into SharedPreferences under cred_<account> and records that
 * account as the last one. checkStatus and authenticateAndUnlock fall back to that last account
 * when none is passed. Every public method answers through invoke.resolve, including on failure,
 * with a flag and often a message rather than rejecting. Stored text has the form
 * Base64(iv):Base64(ciphertext), written by encryptString and read back by decryptString with the
 * same Keystore alias.
 */
package com.dorsavio.zhixin.plugin

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Build
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Base64
import android.util.Log

import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity

import app.tauri.plugin.Invoke
import app.tauri.plugin.JSObject

import java.nio.charset.StandardCharsets
import java.security.KeyStore
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec

import org.json.JSONObject

/**
 * 生物识别解锁身份认证助手 (BiometricPrompt + Android Keystore AES/GCM 加密方案)
 */
object BiometricLoginHelper {

    private const val TAG = "BiometricLoginHelper"
    private const val PREFS_NAME = "zhixin_biometric_cred_sp"
    private const val KEY_PREFIX_CRED = "cred_"
    private const val KEY_LAST_ACCOUNT = "last_biometric_account"

    private const val KEYSTORE_PROVIDER = "AndroidKeyStore"
    private const val KEY_ALIAS = "zhixin_biometric_cred_aes_key_v1"
    private const val TRANSFORMATION = "AES/GCM/NoPadding"
    /**
     * GCM tag size in bits. decryptString must use the same size the encrypting cipher applied,
     * which is 128 by default.
     */
    private const val GCM_TAG_LENGTH = 128

    /**
     * 动态查询检测当前设备生物识别硬件与系统的支持状态
     */
    fun checkStatus(context: Context, account: String?, invoke: Invoke) {
        try {
            val statusResult = isBiometricHardwareReady(context)
            val isAvailable = statusResult.first
            val statusCode = statusResult.second

            val biometricType = if (isAvailable) detectBiometricType(context) else "none"

            val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            val targetAccount = resolveTargetAccount(context, account)
            // With no account passed and no last account saved, targetAccount is empty and the
            // lookup is skipped.
            val hasCredential = if (targetAccount.isNotEmpty()) {
                prefs.contains(KEY_PREFIX_CRED + targetAccount)
            } else {
                false
            }

            invoke.resolve(JSObject().apply {
                put("available", isAvailable)
                put("biometricType", biometricType)
                // hasCredential is masked by availability, but boundAccount is not. A device with
                // biometrics turned off but a saved entry for alice reports hasCredential false
                // and boundAccount alice.
                put("hasCredential", isAvailable && hasCredential)
                put("boundAccount", if (hasCredential) targetAccount else "")
                put("statusCode", statusCode)
            })
        } catch (ex: Throwable) {
            Log.e(TAG, "checkStatus error", ex)
            // The failure reply omits statusCode, so callers must treat that field as optional.
            invoke.resolve(JSObject().apply {
                put("available", false)
                put("biometricType", "none")
                put("hasCredential", false)
                put("boundAccount", "")
            })
        }
    }

    /**
     * 清除指定账号的生物识别登录凭证
     */
    fun removeCredential(context: Context, account: String?, invoke: Invoke) {
        try {
            // Unlike checkStatus, this does not fall back to the last account. A null or blank
            // account removes nothing and still reports success.
            val targetAccount = account?.trim() ?: ""
            val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            val editor = prefs.edit()
            if (targetAccount.isNotEmpty()) {
                editor.remove(KEY_PREFIX_CRED + targetAccount)
                // The last-account pointer is cleared only when it names the removed account, so
                // later calls without an account do not resolve to a deleted entry.
                if (prefs.getString(KEY_LAST_ACCOUNT, null) == targetAccount) {
                    editor.remove(KEY_LAST_ACCOUNT)
                }
            }
            editor.apply()
            invoke.resolve(JSObject().apply { put("success", true) })
        } catch (ex: Throwable) {
            invoke.resolve(JSObject().apply { put("success", false) })
        }
    }

    /**
     * 接收登录凭证并使用 Keystore 中的 AES/GCM 密钥加密保存
     */
    fun saveCredential(context: Context, account: String?, uid: String?, refreshToken: String?, invoke: Invoke) {
        val targetAccount = account?.trim() ?: ""
        val targetUid = uid?.trim() ?: ""
        val targetToken = refreshToken?.trim() ?: ""

        // Each value is trimmed first, so a token made only of spaces counts as missing.
        if (targetAccount.isEmpty() || targetUid.isEmpty() || targetToken.isEmpty()) {
            invoke.resolve(JSObject().apply {
                put("success", false)
                put("message", "缺少账号或登录凭证参数")
            })
            return
        }

        try {
            // 加密凭证 JSON
            val plainJson = JSONObject().apply {
                put("account", targetAccount)
                put("uid", targetUid)
                put("refreshToken", targetToken)
                // updatedAt is stored, but authenticateAndUnlock does not read it back.
                put("updatedAt", System.currentTimeMillis())
            }.toString()

            // Throws if the Keystore key cannot be created or used. The catch below reports that
            // as success false with the exception message.
            val encryptedText = encryptString(plainJson)

            val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            prefs.edit().apply {
                // Saving again for the same account overwrites its entry, and the saved account
                // becomes the default for calls that omit one.
                putString(KEY_PREFIX_CRED + targetAccount, encryptedText)
                putString(KEY_LAST_ACCOUNT, targetAccount)
            }.apply()

            invoke.resolve(JSObject().apply { put("success", true) })
        } catch (ex: Throwable) {
            Log.e(TAG, "saveCredential error", ex)
            invoke.resolve(JSObject().apply {
                put("success", false)
                put("message", ex.message ?: "加密保存生物识别凭证失败")
            })
        }
    }

    /**
     * 调起系统指纹/面容认证窗口，认证通过后解密凭证并回传
     */
    fun authenticateAndUnlock(activity: Activity, account: String?, subtitle: String?, invoke: Invoke) {
        // BiometricPrompt needs a FragmentActivity, so any other host is refused before a prompt
        // appears.
        val fragmentActivity = activity as? FragmentActivity ?: run {
            invoke.resolve(JSObject().apply {
                put("success", false)
                put("message", "当前宿主 Activity 不支持 BiometricPrompt")
            })
            return
        }

        // These checks run on the calling thread and resolve immediately. Only creating and
        // showing the prompt moves to the UI thread.
        val status = isBiometricHardwareReady(activity)
        if (!status.first) {
            invoke.resolve(JSObject().apply {
                put("success", false)
                put("message", "当前设备未开启指纹或面容解锁")
            })
            return
        }

        val targetAccount = resolveTargetAccount(activity, account)
        val prefs = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // A missing entry and an empty target both lead to the not-bound reply below.
        val encryptedCredential = if (targetAccount.isNotEmpty()) {
            prefs.getString(KEY_PREFIX_CRED + targetAccount, null)
        } else {
            null
        }

        if (encryptedCredential.isNullOrBlank()) {
            invoke.resolve(JSObject().apply {
                put("success", false)
                put("message", "该账号暂未绑定指纹/面容登录，请先使用密码或验证码登录一次")
            })
            return
        }

        // The prompt is built and shown on the main thread, and its callbacks run on the main
        // executor, so isResolved is only read and written on that thread.
        activity.runOnUiThread {
            try {
                val executor = ContextCompat.getMainExecutor(activity)
                // 确保 invoke 只被回调一次
                var isResolved = false

                // onAuthenticationFailed is not overridden. A rejected finger or face leaves the
                // prompt open and the invoke pending until success, an error or a cancellation.
                val callback = object : BiometricPrompt.AuthenticationCallback() {
                    override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                        if (isResolved) return  // 只留最快的、先抵达的那次系统回调
                        isResolved = true

                        // 10: 用户取消，13: 点击否定按钮，5: 系统取消
                        val isCancelled = errorCode == 10 ||
                                errorCode == 13 ||
                                errorCode == 5
                        invoke.resolve(JSObject().apply {
                            put("success", false)
                            put("cancelled", isCancelled)
                            put("code", errorCode.toString())
                            put("message", errString.toString())
                        })
                    }

                    override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                        if (isResolved) return  // 只留最快的、先抵达的那次系统回调
                        isResolved = true

                        try {
                            // 认证通过，调起密钥解密静态凭证
                            val plainJson = decryptString(encryptedCredential)
                            // A stored value without exactly one ':' makes decryptString return
                            // null. This path replies with the expired message but leaves the
                            // entry in place.
                            if (plainJson.isNullOrBlank()) {
                                invoke.resolve(JSObject().apply {
                                    put("success", false)
                                    put("message", "生物识别凭证已失效，请使用密码或验证码重新登录")
                                })
                                return
                            }

                            // Missing fields fall back to the target account or to empty strings
                            // rather than failing.
                            val json = JSONObject(plainJson)
                            invoke.resolve(JSObject().apply {
                                put("success", true)
                                put("account", json.optString("account", targetAccount))
                                put("uid", json.optString("uid", ""))
                                put("refreshToken", json.optString("refreshToken", ""))
                            })
                        } catch (e: Throwable) {
                            // Reached on malformed JSON or a GCM tag mismatch. A mismatch occurs,
                            // for example, after the Keystore key was deleted and
                            // getOrCreateSecretKey made a new one. Removing the entry makes the
                            // next checkStatus report no credential for this account.
                            Log.e(TAG, "Decrypt biometric credential failed", e)
                            // 解密失败时清除失效凭证
                            prefs.edit().remove(KEY_PREFIX_CRED + targetAccount).apply()
                            invoke.resolve(JSObject().apply {
                                put("success", false)
                                put("message", "安全密钥已变更，请使用密码或验证码重新登录一次")
                            })
                        }
                    }
                }

                val biometricPrompt = BiometricPrompt(fragmentActivity, executor, callback)

                val biometricType = detectBiometricType(activity)
                // Any type other than face, including the generic biometric value, gets the
                // fingerprint title.
                val defaultTitle = if (biometricType == "face") "面容安全登录" else "指纹安全登录"
                val defaultSubtitle = "验证通过后将直接登录账号 $targetAccount"
                // A caller-supplied subtitle replaces the default, which would otherwise show the
                // account name.
                val finalSubtitle = if (subtitle.isNullOrBlank()) defaultSubtitle else subtitle

                val promptInfoBuilder = BiometricPrompt.PromptInfo.Builder()
                promptInfoBuilder.setTitle(defaultTitle)
                promptInfoBuilder.setSubtitle(finalSubtitle)
                // A negative button is required when only biometric authenticators are allowed.
                // Pressing it ends in onAuthenticationError with the negative-button code.
                promptInfoBuilder.setNegativeButtonText("使用密码/验证码")
                // 允许的认证方式位掩码
                promptInfoBuilder.setAllowedAuthenticators(BiometricManager.Authenticators.BIOMETRIC_WEAK)

                // 触发系统弹窗
                biometricPrompt.authenticate(promptInfoBuilder.build())
            } catch (e: Throwable) {
                Log.e(TAG, "Failed to show BiometricPrompt", e)
                invoke.resolve(JSObject().apply {
                    put("success", false)
                    put("message", e.message ?: "调起生物识别失败")
                })
            }
        }
    }

    // region 硬件与密钥层级工具

    private fun isBiometricHardwareReady(context: Context): Pair<Boolean, Int> {
        // The Int is the raw canAuthenticate result and reaches the caller as statusCode.
        val status = BiometricManager.from(context).canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK)
        // 状态码 0 表示当前可进行生物识别认证
        return Pair(status == 0, status)
    }

    private fun detectBiometricType(context: Context): String {
        val pm = context.packageManager
        // When both sensors exist, fingerprint wins. Face is checked only from Android 10, where
        // FEATURE_FACE exists, so older face-only devices report biometric.
        val hasFingerprint = pm.hasSystemFeature(PackageManager.FEATURE_FINGERPRINT)
        val hasFace = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            pm.hasSystemFeature(PackageManager.FEATURE_FACE)
        } else {
            false
        }
        return when {
            hasFingerprint -> "fingerprint"
            hasFace -> "face"
            else -> "biometric"
        }
    }

    private fun resolveTargetAccount(context: Context, account: String?): String {
        val provided = account?.trim() ?: ""
        if (provided.isNotEmpty()) return provided
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // Returns an empty string when nothing has been saved yet, and callers treat empty as no
        // account.
        return prefs.getString(KEY_LAST_ACCOUNT, "") ?: ""
    }

    /**
     * 从 Android Keystore 获取或创建 AES/GCM 256 对称密钥
     */
    private fun getOrCreateSecretKey(): SecretKey {
        val keyStore = KeyStore.getInstance(KEYSTORE_PROVIDER).apply {
            // The AndroidKeyStore must be loaded, with no input stream, before entries can be
            // read.
            load(null)
        }
        // The alias is fixed, so every account's entry is encrypted with this one key. The first
        // call creates it and later calls reuse it.
        val entry = keyStore.getEntry(KEY_ALIAS, null) as? KeyStore.SecretKeyEntry
        if (entry != null) {
            return entry.secretKey
        }

        val keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, KEYSTORE_PROVIDER)
        val spec = KeyGenParameterSpec.Builder(
            KEY_ALIAS,
            KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT
        )
            .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
            .setKeySize(256)
            .build()

        // The spec allows encrypt and decrypt with GCM, no padding and a 256-bit key, matching
        // TRANSFORMATION.
        keyGenerator.init(spec)
        return keyGenerator.generateKey()
    }

    /**
     * 利用 Keystore 密钥加密
     */
    private fun encryptString(plainText: String): String {
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.ENCRYPT_MODE, getOrCreateSecretKey())
        // The provider generates a fresh IV during init. It must be stored with the ciphertext
        // because decryption cannot proceed without it.
        val iv = cipher.iv
        // For GCM the output carries the authentication tag at its end, and decryptString verifies
        // that tag.
        val ciphertext = cipher.doFinal(plainText.toByteArray(StandardCharsets.UTF_8))

        // 返回格式: Base64(IV):Base64(Ciphertext)
        val ivStr = Base64.encodeToString(iv, Base64.NO_WRAP)
        val cipherStr = Base64.encodeToString(ciphertext, Base64.NO_WRAP)
        return "$ivStr:$cipherStr"
    }

    /**
     * 利用 Keystore 密钥解密
     */
    internal fun decryptString(cipherText: String): String? {
        // Base64 output never contains ':', so a value written by encryptString always splits into
        // exactly two parts. Any other shape returns null.
        val parts = cipherText.split(":")
        if (parts.size != 2) return null

        val iv = Base64.decode(parts[0], Base64.NO_WRAP)
        val ciphertext = Base64.decode(parts[1], Base64.NO_WRAP)

        val cipher = Cipher.getInstance(TRANSFORMATION)
        val spec = GCMParameterSpec(GCM_TAG_LENGTH, iv)
        cipher.init(Cipher.DECRYPT_MODE, getOrCreateSecretKey(), spec)
        // doFinal throws when the tag does not verify, for example under a different key or with
        // altered text, instead of returning wrong bytes.
        val plainBytes = cipher.doFinal(ciphertext)
        return String(plainBytes, StandardCharsets.UTF_8)
    }

    // endregion
}
