/*
 * Handles the answer and reject buttons on the incoming-call notification. onReceive passes only
 * the two action constants, with the payload extra, to handleCallAction. handleCallAction stops
 * the ringing, the call service and the notification, sends the decision to native code over JNI,
 * and emits an event to the WebView front end. On answer it also brings the app to the front. The
 * companion's init loads the native libraries before any external call can run. sendAcceptDirect
 * and sendRejectDirect give other callers the same JNI path, using 1 for accept and 0 for reject.
 */
package com.dorsavio.zhixin.plugin

import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log

import app.tauri.plugin.JSObject

/**
 * 通知栏接听/拒绝按钮的广播接收器。
 *
 * 通过 JNI 直接向 Rust 发送接听/拒绝响应，并通知前端。
 */
class CallNotificationActionReceiver : BroadcastReceiver() {
    companion object {
        const val ACTION_ANSWER = "com.dorsavio.zhixin.NOTIFICATION_ACTION_ANSWER"
        const val ACTION_REJECT = "com.dorsavio.zhixin.NOTIFICATION_ACTION_REJECT"
        const val EXTRA_PAYLOAD = "zhixin_call_payload"
        private const val TAG = "CallNotifReceiver"

        /**
         * This runs once, when the companion is first initialized. The first two load failures are
         * ignored silently, and only the library holding the JNI symbol is logged. If that library
         * is missing, the external call throws, and sendResponseDirect catches it.
         */
        init {
            try {
                System.loadLibrary("c++_shared")
            } catch (e: Throwable) {
            }
            try {
                System.loadLibrary("zhixin_core_private")
            } catch (e: Throwable) {
            }
            try {
                System.loadLibrary("zhixin_app_lib")
            } catch (e: Throwable) {
                Log.w(TAG, "Failed to load zhixin_app_lib library in receiver", e)
            }
        }

        @JvmStatic
        private external fun sendCallResponseToRust(payload: String, accepted: Int)

        @JvmStatic
        fun sendAcceptDirect(payload: String) {
            sendResponseDirect(payload, 1)
        }

        @JvmStatic
        fun sendRejectDirect(payload: String) {
            sendResponseDirect(payload, 0)
        }

        /**
         * Any Throwable from the native side is logged and not rethrown, including a link error
         * from an unloaded library, so callers always continue.
         */
        @JvmStatic
        fun sendResponseDirect(payload: String, accepted: Int) {
            try {
                sendCallResponseToRust(payload, accepted)
                Log.i(TAG, "sendCallResponseToRust executed, accepted=$accepted")
            } catch (e: Throwable) {
                Log.e(TAG, "Failed to execute sendCallResponseToRust", e)
            }
        }
    }

    /**
     * Any action other than ACTION_ANSWER counts as a reject here. Steps 3 and 5 catch their own
     * exceptions, so the later steps still run when they fail.
     */
    private fun handleCallAction(context: Context, action: String, callPayload: String) {
        val isAnswerAction = action == ACTION_ANSWER
        val accepted = if (isAnswerAction) 1 else 0

        // 1. 停止铃声
        CallWakeupHelper.stopRinging(context.applicationContext)

        // 2. 停止来电 Service
        IncomingCallService.stop(context.applicationContext)

        // 3. 取消来电通知
        try {
            val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // A failure here or in the broadcast below is swallowed so the later steps still run.
            nm.cancel(IncomingCallService.NOTIFICATION_ID)

            // Close system dialogs (e.g. the notification shade) on older Android versions
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                context.sendBroadcast(Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS))
            }
        } catch (e: Exception) {}

        // 4. 直接调用 JNI，向 Rust 发送接听/拒绝的 Response
        if (!callPayload.isBlank()) {
            sendResponseDirect(callPayload, accepted)
        }

        // 5. 通知 Tauri Webview 前端执行对应的动作（如更新 JS 状态）
        try {
            // autoAccept is the string "1" or "0", not a boolean, matching the auto_accept extra
            // on the launch intent.
            val json = JSObject().apply {
                put("payload", callPayload)
                put("autoAccept", if (isAnswerAction) "1" else "0")
            }
            val eventName = if (isAnswerAction) "onIncomingCallWakeup" else "native_call_rejected"
            
            // The event fires under both the plain name and the "plugin:zhixin:" prefixed name.
            // With no plugin instance nothing is sent and no error is raised.
            ZhixinPlugin.instance?.trigger(eventName, json)
            ZhixinPlugin.instance?.trigger("plugin:zhixin:$eventName", json)
        } catch (e: Exception) {
            Log.e(TAG, "Failed to trigger $action event", e)
        }

        // 6. 如果是接听动作，则将应用拉回前台并带上 payload
        if (isAnswerAction) {
            CallWakeupHelper.enterCallSession()
            // getLaunchIntentForPackage can return null, and then no activity starts. NEW_TASK is
            // required to start an activity from a receiver. SINGLE_TOP with CLEAR_TOP reuses an
            // existing instance, so the extras arrive through onNewIntent.
            val launchIntent = context.packageManager.getLaunchIntentForPackage(context.packageName)
            if (launchIntent != null) {
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK 
                        or Intent.FLAG_ACTIVITY_SINGLE_TOP 
                        or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                // This key is the same literal as EXTRA_PAYLOAD.
                launchIntent.putExtra("zhixin_call_payload", callPayload)
                launchIntent.putExtra("auto_accept", "1")
                context.startActivity(launchIntent)
            }
        } else {
            CallWakeupHelper.exitCallSession()
        }
    }

    override fun onReceive(context: Context, intent: Intent?) {
        // A null intent or a missing action returns early, and a missing payload becomes an empty
        // string.
        val action = intent?.action ?: return
        val callPayload = intent.getStringExtra(EXTRA_PAYLOAD) ?: ""

        Log.i(TAG, "onReceive action=$action, payload=$callPayload")

        if (action == ACTION_REJECT || action == ACTION_ANSWER) {
            handleCallAction(context, action, callPayload)
        }
    }
}
