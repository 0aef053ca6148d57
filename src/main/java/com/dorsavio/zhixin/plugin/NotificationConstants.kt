/*
 * Holds shared channel IDs, notification IDs, deep-link parts and intent extra keys, and registers
 * five notification channels. The message and call channels take their ID, name, description and
 * sound name from string resources found by name, falling back to built-in defaults.
 * createAllChannels resolves those values and then creates each channel only when the system lacks
 * it, so it can be called repeatedly.
 */
package com.dorsavio.zhixin.plugin

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.media.AudioAttributes
import android.net.Uri

/**
 * 通知常量定义（支持多语言 String 资源）
 */
object NotificationConstants {

    // 通知渠道 ID
    const val CHANNEL_CALL_LOW = "zhixin_call_low_v1"
    const val CHANNEL_KEEP_ALIVE = "zhixin_keep_alive_channel_v2"
    const val CHANNEL_ONGOING_CALL = "ongoing_call_channel"

    // 通知 ID
    const val NOTIF_ID_INCOMING_CALL = 1001
    const val NOTIF_ID_KEEP_ALIVE = 9889
    const val NOTIF_ID_ONGOING_CALL = 9890

    // Deep Link URI
    const val URI_SCHEME_ZHIXIN = "zhixin"
    const val URI_HOST_CHAT = "chat"
    const val URI_CHAT_PREFIX = "zhixin://chat?roomId="

    // Intent Extra
    const val EXTRA_ROOM_ID = "roomId"
    /**
     * Keys under which room, sender, auto-accept flag and call payload travel in intent extras;
     * senders and receivers must use the same strings.
     */
    const val EXTRA_FROM_UID = "fromUid"
    const val EXTRA_AUTO_ACCEPT = "auto_accept"
    const val EXTRA_CALL_PAYLOAD = "zhixin_call_payload"

    /**
     * 获取字符串资源
     */
    private fun getStringRes(context: Context, name: String, defaultValue: String): String {
        // Looking up by name rather than through R.string means a missing resource does not break
        // the build; getIdentifier returns 0 when no string of that name exists, which selects
        // defaultValue.
        return try {
            val resId = context.resources.getIdentifier(name, "string", context.packageName)
            if (resId != 0) context.getString(resId) else defaultValue
        } catch (e: Throwable) {
            // Any failure during lookup also falls back to the default instead of propagating.
            defaultValue
        }
    }

    /**
     * 获取消息渠道 ID
     */
    fun getMessageChannelId(context: Context): String = getStringRes(context, "push_channel_messages_id", "zhixin_messages")

    /**
     * 获取消息渠道名称
     */
    fun getMessageChannelName(context: Context): String = getStringRes(context, "push_channel_messages_name", "智信新消息通知")

    /**
     * 获取消息渠道描述
     */
    fun getMessageChannelDesc(context: Context): String = getStringRes(context, "push_channel_messages_desc", "接收智信即时聊天消息")

    /**
     * 获取消息声音名称
     */
    fun getMessageSoundName(context: Context): String = getStringRes(context, "push_sound_messages_name", "zhixin_message")

    /**
     * 获取来电渠道 ID
     */
    fun getCallChannelId(context: Context): String = getStringRes(context, "push_channel_calls_id", "zhixin_calls")

    /**
     * 获取来电渠道名称
     */
    fun getCallChannelName(context: Context): String = getStringRes(context, "push_channel_calls_name", "智信音视频来电通知")

    /**
     * 获取来电渠道描述
     */
    fun getCallChannelDesc(context: Context): String = getStringRes(context, "push_channel_calls_desc", "接收智信音视频通话来电邀请")

    /**
     * 获取来电声音名称
     */
    fun getCallSoundName(context: Context): String = getStringRes(context, "push_sound_calls_name", "zhixin_bell")

    /**
     * 注册所有系统通知渠道
     */
    fun createAllChannels(context: Context) {
        // Without a NotificationManager nothing is registered and the call returns silently.
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager ?: return

        val msgChannelId = getMessageChannelId(context)
        val msgChannelName = getMessageChannelName(context)
        val msgChannelDesc = getMessageChannelDesc(context)
        val msgSoundName = getMessageSoundName(context)

        val callChannelId = getCallChannelId(context)
        val callChannelName = getCallChannelName(context)
        val callChannelDesc = getCallChannelDesc(context)
        val callSoundName = getCallSoundName(context)

        // 1. 聊天消息渠道 (级别: High, 自定义铃声)
        if (notificationManager.getNotificationChannel(msgChannelId) == null) {
            val soundUri = Uri.parse("android.resource://${context.packageName}/raw/$msgSoundName")
            // Instant-communication usage marks this as a chat alert rather than a generic
            // notification sound.
            val audioAttributes = AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .setUsage(AudioAttributes.USAGE_NOTIFICATION_COMMUNICATION_INSTANT)
                .build()

            // The null check above means an existing channel keeps its old sound and importance;
            // Android does not let an app change those after creation, so such changes need a new
            // channel ID.
            val channel = NotificationChannel(msgChannelId, msgChannelName, NotificationManager.IMPORTANCE_HIGH).apply {
                description = msgChannelDesc
                setSound(soundUri, audioAttributes)
                enableLights(true)
                enableVibration(true)
                setShowBadge(true)
            }
            notificationManager.createNotificationChannel(channel)
        }

        // 2. 音视频来电渠道 (级别: High, 自定义电话铃声, 锁屏可见)
        if (notificationManager.getNotificationChannel(callChannelId) == null) {
            val soundUri = Uri.parse("android.resource://${context.packageName}/raw/$callSoundName")
            // Ringtone usage routes the call sound like a phone ringtone, distinct from the
            // message channel.
            val audioAttributes = AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                .build()

            val channel = NotificationChannel(callChannelId, callChannelName, NotificationManager.IMPORTANCE_HIGH).apply {
                description = callChannelDesc
                setSound(soundUri, audioAttributes)
                enableLights(true)
                enableVibration(true)
                setShowBadge(true)
                // Public visibility shows the full incoming-call notification on the lock screen.
                lockscreenVisibility = Notification.VISIBILITY_PUBLIC
            }
            notificationManager.createNotificationChannel(channel)
        }

        // 3. 静音来电渠道 (级别: Low)
        if (notificationManager.getNotificationChannel(CHANNEL_CALL_LOW) == null) {
            // The silent, keep-alive and ongoing-call channels use fixed IDs and literal labels,
            // not resources, and low importance so they make no sound and do not pop up.
            val channel = NotificationChannel(CHANNEL_CALL_LOW, "来电提醒 (静音)", NotificationManager.IMPORTANCE_LOW).apply {
                description = "来电通知静音状态提醒"
                setShowBadge(false)
            }
            notificationManager.createNotificationChannel(channel)
        }

        // 4. 后台保活渠道 (级别: Low)
        if (notificationManager.getNotificationChannel(CHANNEL_KEEP_ALIVE) == null) {
            val channel = NotificationChannel(CHANNEL_KEEP_ALIVE, "智信后台保活服务", NotificationManager.IMPORTANCE_LOW).apply {
                description = "保证消息与通话实时接收的后台连接"
                setShowBadge(false)
            }
            notificationManager.createNotificationChannel(channel)
        }

        // 5. 正在通话中渠道 (级别: Low)
        if (notificationManager.getNotificationChannel(CHANNEL_ONGOING_CALL) == null) {
            val channel = NotificationChannel(CHANNEL_ONGOING_CALL, "正在通话中", NotificationManager.IMPORTANCE_LOW).apply {
                description = "显示通话中桌面悬浮窗状态"
                setShowBadge(false)
            }
            notificationManager.createNotificationChannel(channel)
        }
    }
}
