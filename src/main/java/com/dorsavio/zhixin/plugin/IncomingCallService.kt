/*
 * Shows an ongoing incoming-call notification from a foreground service and removes it when told
 * to. Callers use start(), which sends ACTION_START with a payload string through
 * startForegroundService, and stop(), which cancels the notification and then stops the service.
 * onStartCommand shows the notification for ACTION_START and stops the service for anything else.
 * The notification is filled from IncomingCallInfo.fromPayload(payload). It carries answer and
 * reject broadcasts to CallNotificationActionReceiver and a launch intent, and it uses CallStyle
 * from Android 12 and plain action buttons below that. Once the service is in the foreground, an
 * avatar is fetched asynchronously and the same builder is posted again, guarded by
 * notificationSerial.
 */
package com.dorsavio.zhixin.plugin

import android.app.KeyguardManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Icon
import android.os.Build
import android.os.IBinder
import android.os.PowerManager
import android.util.Log
import androidx.annotation.Keep

@Keep
class IncomingCallService : Service() {
    companion object {
        private const val TAG = "IncomingCallService"
        /**
         * Shared by startForeground, the cancel in stop() and onDestroy, and the avatar re-post,
         * so all of them act on one notification. It is also the request code of the launch
         * PendingIntent.
         */
        const val NOTIFICATION_ID = 1001
        private const val ACTION_START = "com.dorsavio.zhixin.INCOMING_CALL_START"
        private const val ACTION_STOP = "com.dorsavio.zhixin.INCOMING_CALL_STOP"

        /**
         * Key of the raw payload string, put on the start intent, the launch intent and both
         * action broadcasts, so each receiver gets the same payload.
         */
        private const val EXTRA_PAYLOAD = "zhixin_call_payload"

        fun start(context: Context, payload: String) {
            val intent = Intent(context, IncomingCallService::class.java).apply {
                action = ACTION_START
                putExtra(EXTRA_PAYLOAD, payload)
            }
            // startForegroundService obliges the service to call startForeground within the
            // system's time limit. showIncomingCallNotification makes that call once its
            // notification is built.
            context.startForegroundService(intent)
            Log.i(TAG, "IncomingCallService.start() dispatched")
        }

        fun stop(context: Context) {
            // 先同步取消通知，确保通知栏立即消失
            try {
                val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                notificationManager.cancel(NOTIFICATION_ID)
            } catch (e: Exception) {
                // 忽略，后续 onDestroy 里还会再取消
            }
            // 停止服务
            val intent = Intent(context, IncomingCallService::class.java)
            context.stopService(intent)
            Log.i(TAG, "IncomingCallService.stop() dispatched")
        }
    }

    /**
     * Raised by each notification shown and by onDestroy, so a late avatar only updates the
     * notification it was loaded for.
     */
    @Volatile
    private var notificationSerial = 0

    override fun onBind(intent: Intent?): IBinder? = null

    /**
     * Any action other than ACTION_START, including a null intent, makes the service stop itself.
     * A missing payload extra is passed on as an empty string.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val action = intent?.action

        when (action) {
            ACTION_START -> {
                val payload = intent?.getStringExtra(EXTRA_PAYLOAD)
                showIncomingCallNotification(payload ?: "")
            }
            else -> stopSelf()
        }
        // Not sticky: if the process is killed, the system does not recreate the service, so the
        // call notification only comes back with a new start().
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        notificationSerial++
        // 确保通知彻底清理
        try {
            // STOP_FOREGROUND_REMOVE drops the foreground state together with its notification.
            // The explicit cancel then removes whatever is still posted under NOTIFICATION_ID.
            stopForeground(Service.STOP_FOREGROUND_REMOVE)
            val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.cancel(NOTIFICATION_ID)
        } catch (e: Exception) {
            Log.e(TAG, "Error in onDestroy", e)
        }
        super.onDestroy()
        Log.i(TAG, "IncomingCallService destroyed, notification cancelled")
    }

    /**
     * 构建通知操作按钮
     */
    private fun buildNotificationAction(
        text: String,
        actionKey: String,
        iconRes: Int,
        requestCode: Int,
        payload: String
    ): Notification.Action {
        val intent = Intent(this, CallNotificationActionReceiver::class.java).apply {
            action = actionKey
            putExtra(EXTRA_PAYLOAD, payload)
        }
        // Same action and request code as the intents built in showIncomingCallNotification, so
        // this resolves to the same broadcast PendingIntent. FLAG_UPDATE_CURRENT replaces its
        // payload extra with the newest one.
        val pendingIntent = PendingIntent.getBroadcast(
            this,
            requestCode,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        val icon = Icon.createWithResource(this, iconRes)
        return Notification.Action.Builder(icon, text, pendingIntent).build()
    }

    /**
     * 确保通知通道存在
     */
    private fun ensureNotificationChannel(channelId: String, isCritical: Boolean) {
        val mgr = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // An existing channel is skipped entirely, so changing the importance or texts here has no
        // effect where this channel id already exists; only a new id would pick them up.
        if (mgr.getNotificationChannel(channelId) == null) {
            // HIGH allows heads-up banners, while LOW posts without interrupting.
            val importance = if (isCritical) {
                android.app.NotificationManager.IMPORTANCE_HIGH
            } else {
                android.app.NotificationManager.IMPORTANCE_LOW
            }
            val channel = NotificationChannel(
                channelId,
                "来电通知",
                importance
            ).apply {
                description = if (isCritical) {
                    "用于来电时的锁屏唤醒与顶部横幅提醒"
                } else {
                    "用于保持来电后台服务稳定运行"
                }
                // Sound and vibration are switched off on the channel at either importance.
                setSound(null, null)
                enableVibration(false)
                setShowBadge(false)
                lockscreenVisibility = Notification.VISIBILITY_PUBLIC
            }
            mgr.createNotificationChannel(channel)
            Log.i(TAG, "Notification channel '$channelId' created with importance: $importance")
        }
    }

    /**
     * 显示来电通知，并异步加载来电者头像
     */
    private fun showIncomingCallNotification(payload: String) {
        val keyguardManager = getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
        val powerManager = getSystemService(Context.POWER_SERVICE) as PowerManager

        val sdkInt = Build.VERSION.SDK_INT
        val isScreenOn = powerManager.isInteractive
        val isLocked = keyguardManager.isKeyguardLocked

        val channelId = if (isScreenOn && !isLocked) {
            "zhixin_call_low_v1"  // 已解锁：静默通知通道
        } else {
            NotificationConstants.getCallChannelId(this) // 锁屏或熄屏：来电通道
        }

        // 确保通道已创建
        NotificationConstants.createAllChannels(this)

        // 获取并校验启动意图，取不到时停止服务
        val launchIntent = packageManager.getLaunchIntentForPackage(packageName)
        // CLEAR_TOP with SINGLE_TOP reuses an existing top instance of the launcher activity,
        // which then gets the payload through onNewIntent instead of being recreated.
        launchIntent?.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        launchIntent?.putExtra(EXTRA_PAYLOAD, payload)

        if (launchIntent == null) {
            Log.e(TAG, "Cannot get launch intent for $packageName, aborting")
            stopSelf()
            return
        }

        // This single PendingIntent serves as both the full-screen intent and the tap intent. With
        // FLAG_UPDATE_CURRENT, a later call replaces its payload extra instead of creating a
        // second PendingIntent.
        val pendingIntent = PendingIntent.getActivity(
            this,
            NOTIFICATION_ID,
            launchIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        // On Android 8 and later, the channel's importance decides how the notification appears,
        // not PRIORITY_MAX.
        val builder = Notification.Builder(this, channelId)
            .setPriority(Notification.PRIORITY_MAX)
            .setVisibility(Notification.VISIBILITY_PUBLIC)
            .setCategory(Notification.CATEGORY_CALL)
			.setFullScreenIntent(pendingIntent, true)
            .setContentIntent(pendingIntent)
            .setOngoing(true)
            .setAutoCancel(false)

        val info = IncomingCallInfo.fromPayload(payload)
        // applicationInfo.icon is 0 when the app declares no icon, and the system info drawable is
        // used then.
        val appIconRes = if (applicationInfo.icon > 0) applicationInfo.icon else android.R.drawable.ic_dialog_info

        val acceptIntent = Intent(this, CallNotificationActionReceiver::class.java).apply {
            action = "com.dorsavio.zhixin.NOTIFICATION_ACTION_ANSWER"
            putExtra(EXTRA_PAYLOAD, payload)
        }
        // Answer uses request code 1003 and reject uses 1002. The pre-12 buttons built below reuse
        // the same codes and actions, so both paths share these two PendingIntents.
        val answerPendingIntent = PendingIntent.getBroadcast(
            this,
            1003,
            acceptIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        val declineIntent = Intent(this, CallNotificationActionReceiver::class.java).apply {
            action = "com.dorsavio.zhixin.NOTIFICATION_ACTION_REJECT"
            putExtra(EXTRA_PAYLOAD, payload)
        }
        val declinePendingIntent = PendingIntent.getBroadcast(
            this,
            1002,
            declineIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        // VERSION_CODES.S is Android 12, the first version with CallStyle. forIncomingCall takes
        // the decline intent before the answer intent.
        if (sdkInt >= Build.VERSION_CODES.S) {
            val callerName = info.callerName

            val caller = (
                android.app.Person.Builder()
                    .setName(callerName)
            ).setImportant(true).build()

            val style = Notification.CallStyle.forIncomingCall(caller, declinePendingIntent, answerPendingIntent)
            builder.setStyle(style)
        } else {
            // 低于 Android 12 时使用传统操作按钮
            builder.addAction(
                buildNotificationAction(
                    "挂断",
                    "com.dorsavio.zhixin.NOTIFICATION_ACTION_REJECT",
                    appIconRes,
                    1002,
                    payload
                )
            )
            builder.addAction(
                buildNotificationAction(
                    "接听",
                    "com.dorsavio.zhixin.NOTIFICATION_ACTION_ANSWER",
                    appIconRes,
                    1003,
                    payload
                )
            )
        }

        // 设置基础 Notification 属性
        builder.setSmallIcon(appIconRes)
            .setContentTitle(info.callerName)
            .setContentText(info.notificationContent)

        // The builder itself is kept after this build, because the avatar callback changes it and
        // builds it again.
        val notification = builder.build()

        // Android 10+ 先尝试以来电类型启动前台服务，失败则回退到默认方式
        try {
            // On Android 10 and later the PHONE_CALL type is tried first, and any throwable drops
            // to the untyped call.
            if (sdkInt >= Build.VERSION_CODES.Q) {
                try {
                    startForeground(NOTIFICATION_ID, notification, android.content.pm.ServiceInfo.FOREGROUND_SERVICE_TYPE_PHONE_CALL)
                } catch (t: Throwable) {
                    Log.w(TAG, "startForeground with PHONE_CALL failed, fallback to default", t)
                    startForeground(NOTIFICATION_ID, notification)
                }
            } else {
                startForeground(NOTIFICATION_ID, notification)
            }
            Log.i(TAG, "startForeground success, CallStyle notification posted")
        } catch (t: Throwable) {
            Log.e(TAG, "startForeground failed: ${t.message}", t)
            stopSelf()
            return
        }

        // A blank URL skips the avatar. The callback rebuilds from the same builder, so every
        // earlier setting is kept; it does nothing once the service is destroyed or a newer call
        // is shown.
        val serial = ++notificationSerial
        if (info.avatarUrl.isNotBlank()) {
            // The callback changes the shared builder. On Android 12+ it also recreates the
            // CallStyle with the avatar in the Person; below that, only the large icon changes.
            CallWakeupHelper.loadAvatarAsync(info.avatarUrl, info.serverBaseUrl) { bitmap ->
                try {
                    val nm = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                    val circularBitmap = CallWakeupHelper.getCircularBitmap(bitmap)
                    builder.setLargeIcon(circularBitmap)

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        val caller = (
                            android.app.Person.Builder().setName(info.callerName).setIcon(Icon.createWithBitmap(circularBitmap))
                        ).setImportant(true).build()
                        val style = Notification.CallStyle.forIncomingCall(caller, declinePendingIntent, answerPendingIntent)
                        builder.setStyle(style)
                    }

                    val notification = builder.build()
                    // Checked after the build, so a stale callback still does the build work but
                    // never posts over a newer call or after onDestroy.
                    if (serial != notificationSerial) return@loadAvatarAsync
                    nm.notify(NOTIFICATION_ID, notification)
                    Log.i(TAG, "Notification avatar & CallStyle updated with caller profile picture")
                } catch (e: Exception) {
                    Log.w(TAG, "Failed to update notification avatar", e)
                }
            }
        }
    }
}
