/*
 * Sets the app's launcher badge number on several vendor launchers. setBadge clamps the count,
 * clears the app's notifications when the count reaches zero, then runs one vendor routine chosen
 * from the RomUtils checks. Each routine either calls a launcher content provider or sends a
 * broadcast carrying the package name and, for most vendors, the fixed MainActivity class. The
 * routines return a Boolean for success, but setBadge discards it, so a caller gets no signal when
 * a launcher ignores or rejects the update. The object holds no state between calls.
 */
package com.dorsavio.zhixin.plugin

import android.app.NotificationManager
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log

/**
 * 多品牌角标（Launcher Badge）自适应适配器
 * 适配以下 Android 品牌的角标设置（Launcher Badge）接口：
 * - 华为（Huawei）/ 荣耀（Honor）
 * - Vivo
 * - OPPO
 * - 三星（Samsung）
 * - 小米（Xiaomi）
 *
 * 角标数为 0 时，还会通过 NotificationManager 取消所有通知。
 */
object BadgeHelper {

    private const val TAG = "BadgeHelper"
    /**
     * Fixed activity name sent to the Huawei/Honor, Samsung, Vivo and Xiaomi routines. It does not
     * follow context.packageName, so every build reports this same class.
     */
    private const val MAIN_ACTIVITY_CLASS = "com.dorsavio.zhixin.MainActivity"

    /**
     * 执行角标设置
     * @param count 需要设置的角标数字
     */
    fun setBadge(context: Context, count: Int) {
        var badgeCount = count
        // Negative input is clamped, so -3 is handled exactly like 0, including the notification
        // cancel below.
        if (badgeCount < 0) badgeCount = 0

        Log.i(TAG, "setBadge called with count: $badgeCount on brand: ${Build.BRAND}, manufacturer: ${Build.MANUFACTURER}")

        // 当设置为 0 时直接取消所有通知。
        if (badgeCount == 0) {
            try {
                // cancelAll removes only notifications this app posted. A failure is logged and
                // ignored, so the badge update below still runs with 0.
                val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
                nm?.cancelAll()
            } catch (e: Throwable) {
                Log.w(TAG, "Failed to cancelAll notifications: ${e.message}")
            }
        }

        when {
            // Branches are tested in order and only the first match runs, so Huawei/Honor takes
            // precedence over every later check.
            RomUtils.isHuawei || RomUtils.isHonor -> {
                setHuaweiHonorBadge(context, badgeCount)
            }
            RomUtils.isVivo -> {
                setVivoBadge(context, badgeCount)
            }
            RomUtils.isOppo -> {
                setOppoBadge(context, badgeCount)
            }
            RomUtils.isSamsung -> {
                setSamsungBadge(context, badgeCount)
            }
            RomUtils.isXiaomi -> {
                setXiaomiBadge(context, badgeCount)
            }
            else -> {
                Log.d(TAG, "Current device brand/ROM is generic or unsupported: ${Build.MANUFACTURER}, skip proprietary badge provider.")
            }
        }
    }

    // ---------------------------------------------------------------------------------------------
    // 华为 / 荣耀 (Huawei / Honor)
    // ---------------------------------------------------------------------------------------------
    private fun setHuaweiHonorBadge(context: Context, count: Int): Boolean {
        return try {
            val bundle = Bundle().apply {
                putString("package", context.packageName)
                putString("class", MAIN_ACTIVITY_CLASS)
                putInt("badgenumber", count)
            }
            // The launcher's change_badge method reads package, class and badgenumber from the
            // extras. Any exception, such as an unknown provider authority on other launchers,
            // yields false.
            context.contentResolver.call(Uri.parse("content://com.huawei.android.launcher.settings/badge/"), "change_badge", null, bundle)
            true
        } catch (e: Throwable) {
            false
        }
    }

    // ---------------------------------------------------------------------------------------------
    // OPPO
    // ---------------------------------------------------------------------------------------------
    private fun setOppoBadge(context: Context, count: Int): Boolean {
        return try {
            // 优先尝试 Content Provider 内容提供者模式
            val bundle = Bundle().apply {
                putInt("app_badge_count", count)
            }
            // Success here means only that the call did not throw. A null result still counts as
            // true and skips the broadcast fallback.
            context.contentResolver.call(Uri.parse("content://com.android.badge/badge"), "setAppBadgeCount", null, bundle)
            true
        } catch (e: Throwable) {
            try {
                // Fallback: 使用广播 Intent
                val intent = Intent("com.oppo.unsettled")
                intent.putExtra("pakeageName", context.packageName)
                intent.putExtra("number", count)
                context.sendBroadcast(intent)
                true
            } catch (ex: Throwable) {
                false
            }
        }
    }

    // ---------------------------------------------------------------------------------------------
    // 三星 (Samsung)
    // ---------------------------------------------------------------------------------------------
    private fun setSamsungBadge(context: Context, count: Int): Boolean {
        return try {
            val uri = Uri.parse("content://com.sec.badge/apps")
            val values = ContentValues().apply {
                put("package", context.packageName)
                put("class", MAIN_ACTIVITY_CLASS)
                put("badgecount", count)
            }
            // Only an existing row matching this package is updated and nothing is inserted. When
            // the launcher has no such row, rows is 0 and the method returns false.
            val rows = context.contentResolver.update(uri, values, "package=?", arrayOf(context.packageName))
            if (rows > 0) {
                true
            } else {
                false
            }
        } catch (e: Throwable) {
            false
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Vivo
    // ---------------------------------------------------------------------------------------------
    private fun setVivoBadge(context: Context, count: Int): Boolean {
        return try {
            // A broadcast gives no acknowledgement, so true means only that the send did not
            // throw.
            val intent = Intent("launcher.action.CHANGE_APPLICATION_NOTIFICATION_NUM")
            intent.putExtra("packageName", context.packageName)
            intent.putExtra("className", MAIN_ACTIVITY_CLASS)
            intent.putExtra("notificationNum", count)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.sendBroadcast(intent)
            true
        } catch (e: Throwable) {
            false
        }
    }

    // ---------------------------------------------------------------------------------------------
    // 小米 (Xiaomi)
    // ---------------------------------------------------------------------------------------------
    private fun setXiaomiBadge(context: Context, count: Int): Boolean {
        return try {
            val intent = Intent("android.intent.action.APPLICATION_MESSAGE_UPDATE")
            // Component text has the form "<package>/com.dorsavio.zhixin.MainActivity".
            intent.putExtra("android.intent.extra.update_application_component_name", "${context.packageName}/$MAIN_ACTIVITY_CLASS")
            // Zero is sent as an empty string rather than "0": for example, count 5 sends "5"
            // while count 0 sends "".
            intent.putExtra("android.intent.extra.update_application_message_text", if (count == 0) "" else count.toString())
            context.sendBroadcast(intent)
            true
        } catch (e: Throwable) {
            false
        }
    }
}
