/*
 * Wraps the phone number authentication SDK for Tauri plugin calls. One entry checks whether the
 * network and carrier allow one-tap login and pre-fetches the number; the other shows a
 * bottom-sheet login page and returns a token. Both switch to the UI thread, get the SDK singleton
 * through getInstance with a listener, inject the secret chosen by resolveSecret, and then start
 * an asynchronous SDK call whose listener callbacks settle the Tauri Invoke. checkAndPreload
 * guards its Invoke with a local flag, while startOneClickLogin keeps the pending Invoke in the
 * shared currentInvoke, which each final outcome reads and clears. SDK codes become user-facing
 * text through mapReadableError.
 */
package com.dorsavio.zhixin.plugin

import android.app.Activity
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.Log

import app.tauri.plugin.Invoke
import app.tauri.plugin.JSObject

import com.mobile.auth.gatewayauth.AuthUIConfig
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper
import com.mobile.auth.gatewayauth.PreLoginResultListener
import com.mobile.auth.gatewayauth.TokenResultListener
import com.mobile.auth.gatewayauth.model.TokenRet

/**
 * 号码认证 SDK（一键登录）封装助手
 *
 * 功能：
 * 1. checkAndPreload — 检测当前网络/运营商是否支持一键登录，并预取号加速
 * 2. startOneClickLogin — 唤起底部弹窗一键登录，回调 Tauri Invoke
 *
 * 未传入 SDK 密钥时使用内置默认密钥。
 */
object OneClickLoginHelper {

    private const val TAG = "OneClickLoginHelper"

    /** 当前等待一键登录结果的 Invoke */
    @Volatile
    var currentInvoke: Invoke? = null

    /** 标记 checkEnvAvailable 是否已成功 */
    @Volatile
    var isEnvAvailable: Boolean = false

    /** 标记 SDK 密钥是否已通过 setAuthSDKInfo 注入 */
    @Volatile
    private var isSdkInitialized: Boolean = false

    /**
     * 初始化 SDK + 检测环境 + 预取号加速
     * 同时注入密钥，供后续 getLoginToken 使用
     *
     * @param activity   当前 Activity
     * @param sdkSecret  SDK 密钥，为空时使用默认密钥
     * @param invoke     Tauri Invoke 回调
     */
    fun checkAndPreload(activity: Activity, sdkSecret: String?, invoke: Invoke) {
        // The whole body is posted to the UI thread, so this method returns at once and the Invoke
        // is settled later, either here or from SDK callbacks.
        activity.runOnUiThread {
            try {
                val ctx = activity.applicationContext
                // The secret is resolved once, before the listener is built, so the same value is
                // used for the injection below.
                val secret = resolveSecret(sdkSecret)
                // 保证 invoke 只被 resolve 一次
                var resolved = false

                // This listener receives the result of checkEnvAvailable; preloading starts only
                // from the success code tested below, and every failure is reported through
                // onTokenFailed.
                val checkListener = object : TokenResultListener {
                    override fun onTokenSuccess(data: String?) {
                        // A parse failure gives null, so the code comparison below is false and no
                        // preload starts.
                        val ret = try { TokenRet.fromJson(data) } catch (_: Throwable) { null }
                        // 600024 = 终端自检支持认证
                        if (ret?.code == "600024") {
                            isEnvAvailable = true
                            // 预取号加速
                            val instance = PhoneNumberAuthHelper.getInstance(ctx, this)
                            // If no instance can be obtained for preloading, the caller is told
                            // the environment is unavailable, even though the check itself passed.
                            if (instance == null) {
                                if (!resolved) {
                                    resolved = true
                                    invoke.resolve(JSObject().apply {
                                        put("available", false)
                                        put("message", "当前设备环境不支持本机号码一键登录")
                                    })
                                }
                            } else {
                                // The timeout argument is 5000. Both callbacks report
                                // available=true, because the environment check already passed;
                                // only the success path omits preloadError.
                                instance.accelerateLoginPage(5000, object : PreLoginResultListener {
                                    override fun onTokenSuccess(vendor: String?) {
                                        Log.i(TAG, "预取号加速成功, carrier=$vendor")
                                        if (!resolved) {
                                            resolved = true
                                            invoke.resolve(JSObject().apply {
                                                put("available", true)
                                                // The carrier name falls back from the vendor passed
                                                // in, to the instance's currentCarrierName, to an
                                                // empty string.
                                                put("carrier", vendor ?: instance.currentCarrierName ?: "")
                                            })
                                        }
                                    }

                                    override fun onTokenFailed(vendor: String?, data: String?) {
                                        Log.w(TAG, "预取号加速失败: vendor=$vendor, err=$data")
                                        if (!resolved) {
                                            resolved = true
                                            invoke.resolve(JSObject().apply {
                                                put("available", true) // 环境可用，只是预取号失败
                                                put("carrier", vendor ?: instance.currentCarrierName ?: "")
                                                put("preloadError", data ?: "")
                                            })
                                        }
                                    }
                                })
                            }
                        }
                    }

                    // The failure path clears isEnvAvailable and returns both the raw code and the
                    // readable message, so the caller can branch on the code.
                    override fun onTokenFailed(data: String?) {
                        val ret = try { TokenRet.fromJson(data) } catch (_: Throwable) { null }
                        Log.w(TAG, "一键登录环境检测不可用: code=${ret?.code}, msg=${ret?.msg}")
                        isEnvAvailable = false
                        if (!resolved) {
                            resolved = true
                            invoke.resolve(JSObject().apply {
                                put("available", false)
                                put("code", ret?.code ?: "")
                                put("message", mapReadableError(ret?.code, ret?.msg))
                            })
                        }
                    }
                }

                // The same checkListener is registered here, so the check result arrives through
                // it. On null, the method returns before any secret is injected or any check is
                // started.
                val instance = PhoneNumberAuthHelper.getInstance(ctx, checkListener)
                if (instance == null) {
                    isEnvAvailable = false
                    if (!resolved) {
                        resolved = true
                        invoke.resolve(JSObject().apply {
                            put("available", false)
                            put("message", "当前设备环境不支持本机号码一键登录")
                        })
                    }
                    return@runOnUiThread
                }
                instance.prohibitUseUtdid()
                // The secret is injected before checkEnvAvailable is called, so the check starts
                // with it in place. isSdkInitialized is set only if the injection did not throw.
                instance.setAuthSDKInfo(secret)
                isSdkInitialized = true
                instance.checkEnvAvailable(2)
            } catch (e: Throwable) {
                Log.e(TAG, "checkAndPreload 异常", e)
                // Any exception thrown during synchronous setup is reported as available=false,
                // using the exception message or a fallback text.
                invoke.resolve(JSObject().apply {
                    put("available", false)
                    put("message", e.message ?: "初始化号码认证组件失败")
                })
            }
        }
    }

    /**
     * 唤起一键登录底部弹窗
     *
     * @param activity   当前 Activity
     * @param sdkSecret  SDK 密钥，为空时使用默认密钥
     * @param invoke     Tauri Invoke 回调 — SDK 回调后通过 invoke.resolve 返回结果
     */
    fun startOneClickLogin(activity: Activity, sdkSecret: String?, invoke: Invoke) {
        // This also runs on the UI thread, so the replacement of currentInvoke below happens on
        // one thread for each call.
        activity.runOnUiThread {
            try {
                // An Invoke left pending by an earlier call is settled as cancelled with
                // success=false before it is replaced, so the earlier caller still receives an
                // answer.
                val previous = currentInvoke
                if (previous != null) {
                    val reset = JSObject().apply {
                        put("success", false)
                        put("cancelled", true)
                        put("message", "操作已重置")
                    }
                    // Errors from settling the old Invoke are swallowed so that they cannot stop
                    // the new login from starting.
                    try { previous.resolve(reset) } catch (_: Throwable) {}
                }
                // The new Invoke is stored before the listener exists, because the callbacks read
                // currentInvoke rather than capturing invoke.
                currentInvoke = invoke
                val ctx = activity.applicationContext
                val secret = resolveSecret(sdkSecret)

                val tokenListener = object : TokenResultListener {
                    override fun onTokenSuccess(data: String?) {
                        val ret = try { TokenRet.fromJson(data) } catch (_: Throwable) { null }
                        val code = ret?.code ?: ""
                        Log.i(TAG, "onTokenSuccess: code=$code, msg=${ret?.msg}")

                        // This code returns without settling anything, so currentInvoke stays
                        // pending for a later callback.
                        if (code == "600001") {
                            return
                        }

                        // Success is reported only for this code with a non-blank token. The
                        // loading view and login page are closed before the result is sent.
                        if (code == "600000") {
                            val token = ret?.token
                            if (token != null && !token.isBlank()) {
                                val instance = PhoneNumberAuthHelper.getInstance(ctx, null)
                                instance?.hideLoginLoading()
                                instance?.quitLoginPage()
                                // Read-and-clear: a later callback finds null here, and
                                // cb?.resolve then does nothing, so each login Invoke is settled
                                // at most once.
                                val cb = currentInvoke
                                currentInvoke = null
                                cb?.resolve(JSObject().apply {
                                    put("success", true)
                                    put("accessToken", ret!!.token)
                                    put("carrier", ret.vendorName ?: instance?.currentCarrierName ?: "")
                                })
                            }
                        }
                    }

                    override fun onTokenFailed(data: String?) {
                        val ret = try { TokenRet.fromJson(data) } catch (_: Throwable) { null }
                        val code = ret?.code ?: ""
                        Log.w(TAG, "onTokenFailed: code=$code, msg=${ret?.msg}")

                        // These codes return early, leaving the page open and the Invoke pending.
                        // Every other code, including an empty one from unparsable data, closes
                        // the page and settles a failure.
                        when (code) {
                            "700002" -> return
                            "700003" -> return
                            "700004" -> return
                            "700006", "700007", "700008" -> return
                            "700009" -> return
                        }

                        val instance = PhoneNumberAuthHelper.getInstance(ctx, null)
                        instance?.hideLoginLoading()
                        instance?.quitLoginPage()

                        val cb = currentInvoke
                        currentInvoke = null
                        cb?.resolve(JSObject().apply {
                            put("success", false)
                            // For example, code 700001 gives success=false, cancelled=false,
                            // switchOther=true and the message mapped for 700001, which lets the
                            // caller tell a user choice apart from an error.
                            put("cancelled", code == "700000" || code == "700010" || code == "700011")
                            put("switchOther", code == "700001")
                            put("code", code)
                            put("message", mapReadableError(code, ret?.msg))
                        })
                    }
                }

                // When no instance is available, switchOther=true tells the caller to fall back to
                // another login method. currentInvoke is cleared first so that no stale reference
                // remains.
                val instance = PhoneNumberAuthHelper.getInstance(ctx, tokenListener)
                if (instance == null) {
                    currentInvoke = null
                    invoke.resolve(JSObject().apply {
                        put("success", false)
                        put("switchOther", true)
                        put("message", "当前设备环境不支持一键登录，请使用验证码或密码登录")
                    })
                    return@runOnUiThread
                }
                instance.prohibitUseUtdid()
                instance.setAuthSDKInfo(secret)
                // The same listener is set both through getInstance and through setAuthListener
                // before the page is configured.
                instance.setAuthListener(tokenListener)
                // The UI config must be applied before getLoginToken, which opens the page; the
                // timeout argument is 5000.
                configureBottomDialogUI(activity, instance)
                instance.getLoginToken(ctx, 5000)
            } catch (e: Throwable) {
                Log.e(TAG, "startOneClickLogin 异常", e)
                // On a setup exception, currentInvoke is cleared so that a late callback cannot
                // settle this Invoke a second time.
                currentInvoke = null
                invoke.resolve(JSObject().apply {
                    put("success", false)
                    put("message", e.message ?: "唤起一键登录失败")
                })
            }
        }
    }

    /**
     * 配置底部弹窗样式
     */
    private fun configureBottomDialogUI(activity: Activity, helper: PhoneNumberAuthHelper) {
        // The GradientDrawable radii are in pixels, so dp values are multiplied by density. For
        // example, at density 3.0, 20dp becomes 60px.
        val density = activity.resources.displayMetrics.density

        // 弹窗页面背景（顶部圆角）
        val numberBgDrawable = GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            setColor(Color.WHITE)
            // The cornerRadii array holds x/y pairs for the top-left, top-right, bottom-right and
            // bottom-left corners. Only the first four values are non-zero, so only the top edge
            // of the sheet is rounded.
            cornerRadii = floatArrayOf(20f * density, 20f * density, 20f * density, 20f * density, 0f, 0f, 0f, 0f)
        }

        // 登录按钮背景
        val logBtnBgDrawable = GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            setColor(Color.parseColor("#13987F"))
            // A radius of 23dp is half of the 46 passed to setLogBtnHeight, which gives the button
            // fully round ends.
            cornerRadius = 23f * density
        }

        // 隐私协议弹窗背景
        val alertBgDrawable = GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            setColor(Color.WHITE)
            cornerRadius = 16f * density
        }

        // 隐私协议弹窗按钮背景
        val alertBtnBgDrawable = GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            setColor(Color.parseColor("#13987F"))
            cornerRadius = 20f * density
        }

        // The offsets place the slogan, number, login button and switch link from top to bottom at
        // 28, 58, 118 and 182. setPrivacyState(true) starts the checkbox checked, and the privacy
        // alert is configured to show and then continue the login.
        helper.setAuthUIConfig(
            AuthUIConfig.Builder()
                .setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                .setDialogBottom(true)
                .setDialogHeight(350)
                .setDialogAlpha(1.0f)
                .setTapAuthPageMaskClosePage(true)
                .setPageBackgroundDrawable(numberBgDrawable)
                .setNavHidden(true)
                .setStatusBarHidden(false)
                .setLogoHidden(true)
                .setSloganHidden(false)
                .setSloganTextColor(Color.parseColor("#8C8C8C"))
                .setSloganTextSizeDp(12)
                .setSloganOffsetY(28)
                .setNumberColor(Color.parseColor("#1D2129"))
                .setNumberSizeDp(24)
                .setNumFieldOffsetY(58)
                .setLogBtnText("本机号码一键登录")
                .setLogBtnTextColor(Color.WHITE)
                .setLogBtnTextSizeDp(16)
                .setLogBtnHeight(46)
                .setLogBtnMarginLeftAndRight(28)
                .setLogBtnOffsetY(118)
                .setLogBtnBackgroundDrawable(logBtnBgDrawable)
                .setLogBtnToastHidden(true)
                .setSwitchAccHidden(false)
                .setSwitchAccText("切换验证码/密码登录")
                .setSwitchAccTextColor(Color.parseColor("#13987F"))
                .setSwitchAccTextSizeDp(14)
                .setSwitchOffsetY(182)
                .setCheckboxHidden(false)
                .setPrivacyState(true)
                .setCheckBoxWidth(16)
                .setCheckBoxHeight(16)
                .setPrivacyTextSizeDp(12)
                .setPrivacyMargin(28)
                .setPrivacyOffsetY_B(24)
                .setPrivacyBefore("我已阅读并同意 ")
                .setAppPrivacyColor(Color.parseColor("#8C8C8C"), Color.parseColor("#13987F"))
                .setPrivacyAlertIsNeedShow(true)
                .setPrivacyAlertIsNeedAutoLogin(true)
                .setTapPrivacyAlertMaskCloseAlert(true)
                .setPrivacyAlertWidth(300)
                .setPrivacyAlertHeight(200)
                .setPrivacyAlertPageBackgroundDrawable(alertBgDrawable)
                .setPrivacyAlertTitleContent("服务协议及隐私保护指引")
                .setPrivacyAlertTitleColor(Color.parseColor("#1D2129"))
                .setPrivacyAlertTitleTextSize(16)
                .setPrivacyAlertContentTextSize(13)
                .setPrivacyAlertContentBaseColor(Color.parseColor("#666666"))
                .setPrivacyAlertOperatorColor(Color.parseColor("#13987F"))
                .setPrivacyAlertBtnContent("同意并一键登录")
                .setPrivacyAlertBtnTextColor(Color.WHITE)
                .setPrivacyAlertBtnTextSize(15)
                .setPrivacyAlertBtnWidth(236)
                .setPrivacyAlertBtnHeigth(40)
                .setPrivacyAlertBtnBackgroundImgDrawable(alertBtnBgDrawable)
                .create()
        )
    }

    /**
     * Blank or null input uses the default secret, and other input is trimmed. For example, "  abc
     * " becomes "abc", while "   " becomes DEFAULT_SDK_SECRET.
     */
    private fun resolveSecret(sdkSecret: String?): String =
        if (sdkSecret != null && !sdkSecret.isBlank()) sdkSecret.trim()
        else DEFAULT_SDK_SECRET

    /**
     * 将运营商错误码映射为用户可读文本
     */
    fun mapReadableError(code: String?, msg: String?): String {
        // A mapped code always wins over msg; msg is used only for unmapped codes. For example,
        // ("600007", "x") gives the SIM text, and an unknown code with a null msg gives the
        // generic fallback.
        return when (code) {
            "600017", "600034" -> "一键登录密钥与当前应用包名或签名不匹配"
            "600007" -> "未检测到 SIM 卡，请插入手机卡或使用验证码登录"
            "600009" -> "暂无法识别当前运营商，请使用验证码登录"
            "600012" -> "当前网络环境不支持本机取号，请确保已开启移动数据流量"
            "600015" -> "运营商网关取号超时，请检查移动数据网络或使用验证码登录"
            "600008" -> "请先开启手机移动数据流量后再使用一键登录"
            "700000" -> "已取消一键登录"
            "700001" -> "已切换其他登录方式"
            "700010", "700011" -> "已取消一键登录"
            else -> msg ?: "当前网络不支持一键登录，请使用验证码登录"
        }
    }

    /**
     * This is the value resolveSecret returns when the caller passes no usable secret.
     */
    private const val DEFAULT_SDK_SECRET = "YOUR_AUTH_SDK_SECRET"
}
