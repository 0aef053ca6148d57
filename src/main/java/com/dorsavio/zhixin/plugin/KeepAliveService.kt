/*
 * Keeps the app running in the background as a foreground service that holds a partial wake lock
 * and a high-performance Wi-Fi lock. The companion's startService() and stopService() are the
 * entry points. startService skips the start while the isServiceRunning flag is set. That flag
 * becomes true only after startForeground returns in onStartCommand, and it goes false on stop,
 * destroy or task removal. The locks live in the companion, so they are shared across service
 * instances: acquireLocks creates each lock only while it is null, and releaseLocks releases it
 * and sets it to null. The foreground notification has minimum priority and is hidden on the lock
 * screen.
 */
package com.dorsavio.zhixin.plugin

import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.net.wifi.WifiManager
import android.os.Build
import android.os.IBinder
import android.os.PowerManager
import android.util.Log
import androidx.core.app.NotificationCompat

class KeepAliveService : Service() {

    companion object {
        private const val CHANNEL_ID = "zhixin_keep_alive_channel_v2"
        private const val NOTIFICATION_ID = 9889
        /**
         * Stored in the companion so that a lock created by one service instance can still be
         * released by a later instance; null means this code holds no such lock.
         */
        private var wakeLock: PowerManager.WakeLock? = null
        private var wifiLock: WifiManager.WifiLock? = null

        /**
         * Volatile because the companion functions may read it from other threads, while the
         * service callbacks write it on the main thread.
         */
        @Volatile
        private var isServiceRunning = false

        fun isServiceRunning(): Boolean = isServiceRunning

        fun startService(context: Context) {
            // The flag is set only inside onStartCommand, so calls made before the first start
            // completes are still dispatched. Android then delivers another onStartCommand to the
            // same service.
            if (isServiceRunning()) {
                Log.d("KeepAliveService", "KeepAliveService is already running, skip redundant startService")
                return
            }
            val applicationContext = context.applicationContext
            val intent = Intent(applicationContext, KeepAliveService::class.java)
            try {
                // startForegroundService can throw, for example on Android 12+ when the app is in
                // the background. The failure is logged and swallowed, and the flag stays false.
                applicationContext.startForegroundService(intent)
                Log.i("KeepAliveService", "KeepAliveService.startService() dispatched")
            } catch (t: Throwable) {
                Log.e("KeepAliveService", "Failed to dispatch startForegroundService", t)
            }
        }

        fun stopService(context: Context) {
            val applicationContext = context.applicationContext
            val intent = Intent(applicationContext, KeepAliveService::class.java)
            try {
                applicationContext.stopService(intent)
                // Cleared right away instead of waiting for onDestroy, so a startService right
                // after this is not skipped.
                isServiceRunning = false
                Log.i("KeepAliveService", "KeepAliveService.stopService() dispatched")
            } catch (t: Throwable) {
                Log.e("KeepAliveService", "Failed to stop KeepAliveService", t)
            }
        }
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        acquireLocks()
    }

    override fun onDestroy() {
        releaseLocks()
        isServiceRunning = false
        super.onDestroy()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // acquireLocks already ran in onCreate. Here it does nothing while both locks exist and
        // recreates any lock that failed or was released.
        acquireLocks()
        createNotificationChannel()

        val appInfo = if (applicationInfo.icon > 0) applicationInfo.icon else android.R.drawable.ic_dialog_info

        val launchIntent = packageManager.getLaunchIntentForPackage(packageName)
        launchIntent?.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        val pendingIntent = PendingIntent.getActivity(
            this,
            0,
            launchIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        // 构造保活常驻通知
        val notification = NotificationCompat.Builder(this, CHANNEL_ID)
            .setContentTitle("智信")
            .setContentText("后台保活服务运行中，确保消息及时接收")
            .setSmallIcon(appInfo)
            .setPriority(NotificationCompat.PRIORITY_MIN)
            .setCategory(NotificationCompat.CATEGORY_SERVICE)
            .setVisibility(NotificationCompat.VISIBILITY_SECRET)
            .setOngoing(true)
            .setAutoCancel(false)
            .setContentIntent(pendingIntent)
            .build()

        // Android 10+ 先尝试以数据同步类型启动前台服务，失败则回退到默认方式
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try {
                // Tries the DATA_SYNC type on Android 10 and later, and if that throws, falls back
                // to the untyped call. A throw from an untyped call is not caught, and the running
                // flag then stays unset.
                startForeground(NOTIFICATION_ID, notification, android.content.pm.ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC)
            } catch (t: Throwable) {
                Log.w("KeepAliveService", "startForeground with DATA_SYNC failed, fallback to default", t)
                startForeground(NOTIFICATION_ID, notification)
            }
        } else {
            startForeground(NOTIFICATION_ID, notification)
        }

        isServiceRunning = true

        // Not sticky: after the process is killed, the service stays down until startService is
        // called again.
        return START_NOT_STICKY
    }

    override fun onTaskRemoved(rootIntent: Intent?) {
        try {
            // stopSelf only requests the stop, so the locks are released here at once. onDestroy
            // then calls releaseLocks again and finds both locks null.
            stopSelf()
            releaseLocks()
            isServiceRunning = false
            Log.i("KeepAliveService", "onTaskRemoved: service stopped gracefully.")
        } catch (e: Exception) {
            Log.e("KeepAliveService", "Failed to stop service onTaskRemoved", e)
        }
        super.onTaskRemoved(rootIntent)
    }

    private fun createNotificationChannel() {
        NotificationConstants.createAllChannels(this)
    }

    private fun acquireLocks() {
        try {
            if (wakeLock == null) {
                val powerManager = getSystemService(Context.POWER_SERVICE) as PowerManager
                wakeLock = powerManager.newWakeLock(
                    PowerManager.PARTIAL_WAKE_LOCK,
                    "Zhixin::KeepAliveWakeLock"
                )
                // acquire() with no timeout keeps the CPU awake until releaseLocks runs.
                wakeLock?.acquire()
            }
        } catch (e: Exception) {
            Log.e("KeepAliveService", "Failed to acquire WakeLock", e)
        }

        try {
            if (wifiLock == null) {
                val wifiManager = applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
                wifiLock = wifiManager.createWifiLock(
                    WifiManager.WIFI_MODE_FULL_HIGH_PERF,
                    "Zhixin::KeepAliveWifiLock"
                )
                wifiLock?.acquire()
            }
        } catch (e: Exception) {
            Log.e("KeepAliveService", "Failed to acquire WifiLock", e)
        }
    }

    private fun releaseLocks() {
        try {
            // release() on a lock that is not held throws, hence the isHeld check. Each lock is
            // set to null even when it was not held, so acquireLocks will create a fresh one.
            if (wakeLock?.isHeld == true) {
                wakeLock?.release()
            }
            wakeLock = null
        } catch (e: Exception) {
            Log.e("KeepAliveService", "Failed to release WakeLock", e)
        }

        try {
            if (wifiLock?.isHeld == true) {
                wifiLock?.release()
            }
            wifiLock = null
        } catch (e: Exception) {
            Log.e("KeepAliveService", "Failed to release WifiLock", e)
        }
    }
}
