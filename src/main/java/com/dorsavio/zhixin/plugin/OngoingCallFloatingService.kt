/*
 * Runs a foreground service that shows a draggable overlay reading 正在通话中 while it is running and
 * none of the app's activities are started, and hides the overlay when one comes back. The
 * companion start and stop calls are the entry points. onCreate registers the activity lifecycle
 * callbacks, onStartCommand posts the foreground notification and then adds the overlay, and
 * onDestroy unregisters the callbacks and removes the view. The callbacks and the touch listener
 * share floatingView and the foregroundActivities counter. A tap on the overlay or on the
 * notification relaunches the app's launcher activity.
 */
package com.dorsavio.zhixin.plugin

import android.app.Activity
import android.app.Application
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.PixelFormat
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.provider.Settings
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import android.content.pm.ServiceInfo
import androidx.core.app.NotificationCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner

/**
 * 悬浮窗服务：应用进入后台时显示"正在通话中"悬浮窗，点击可快速返回通话。
 * 仅在有 SYSTEM_ALERT_WINDOW 权限时工作，权限未授予时自动降级（不显示悬浮窗）。
 */
class OngoingCallFloatingService : Service() {

  private var windowManager: WindowManager? = null
  /**
   * Stays null when the overlay permission is missing or addView failed, so the lifecycle
   * callbacks and removeFloatingWindow then do nothing.
   */
  private var floatingView: View? = null
  private var layoutParams: WindowManager.LayoutParams? = null
  private var activityLifecycleCallbacks: Application.ActivityLifecycleCallbacks? = null
  /**
   * Number of the app's started activities: one when the app is in the foreground as the callbacks
   * are registered, then onActivityStarted increments it and onActivityStopped decrements it and
   * clamps it at 0. While it is above 0 the overlay is hidden.
   */
  private var foregroundActivities = 0

  companion object {
    private const val TAG = "OngoingCallFloatingService"
    private const val CHANNEL_ID = "ongoing_call_channel"
    private const val NOTIFICATION_ID = 9890

    @Volatile
    private var isRunning = false

    fun start(context: Context) {
      try {
        // Skips a second start while already running, so repeated calls don't re-run
        // startForegroundService.
        if (isRunning) {
          return
        }
        val intent = Intent(context, OngoingCallFloatingService::class.java)
        // startForegroundService obliges the service to call startForeground soon afterwards, so
        // onStartCommand does that before it builds the overlay.
        context.startForegroundService(intent)
        // Set at once, so a stop() that comes before onStartCommand still stops the service.
        isRunning = true
      } catch (e: Throwable) {
        Log.e(TAG, "Failed to start OngoingCallFloatingService", e)
      }
    }

    fun stop(context: Context) {
      try {
        if (!isRunning) {
          return
        }
        val intent = Intent(context, OngoingCallFloatingService::class.java)
        context.stopService(intent)
        // A service stopped before it was created never reaches onDestroy, which resets this too.
        isRunning = false
      } catch (e: Throwable) {
        Log.e(TAG, "Failed to stop OngoingCallFloatingService", e)
      }
    }

    fun isRunning(): Boolean = isRunning
  }

  override fun onBind(intent: Intent?): IBinder? = null

  override fun onCreate() {
    super.onCreate()
    try {
      windowManager = getSystemService(Context.WINDOW_SERVICE) as WindowManager
      // An app already in the foreground (the usual case: its page starts the service) counts as
      // one started activity, which the callbacks below never saw start.
      if (ProcessLifecycleOwner.get().lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
        foregroundActivities = 1
      }
      // Callbacks are registered before the overlay exists. Until showFloatingWindow runs they
      // only update the counter, because floatingView is still null.
      registerLifecycleCallbacks()
    } catch (t: Throwable) {
      Log.e(TAG, "Error in onCreate", t)
    }
  }

  override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
    try {
      // Guards against a repeated start command adding a second overlay window.
      if (layoutParams == null) {
        startForegroundServiceNotification()
        showFloatingWindow()
        isRunning = true
      }
    } catch (t: Throwable) {
      Log.e(TAG, "Error in onStartCommand", t)
    }
    // START_NOT_STICKY: 服务被系统杀掉后不自动重启
    return START_NOT_STICKY
  }

  override fun onDestroy() {
    try {
      unregisterLifecycleCallbacks()
      removeFloatingWindow()
    } catch (t: Throwable) {
      Log.e(TAG, "Error in onDestroy", t)
    } finally {
      // Reset in finally so that a failure while removing the view still lets the next start()
      // through.
      isRunning = false
      super.onDestroy()
    }
  }

  // ========== 私有方法 ==========

  /**
   * 注册生命周期回调，根据前后台状态显示/隐藏悬浮窗
   */
  private fun registerLifecycleCallbacks() {
    activityLifecycleCallbacks = object : Application.ActivityLifecycleCallbacks {
      override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
      override fun onActivityResumed(activity: Activity) {}
      override fun onActivityPaused(activity: Activity) {}
      override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
      override fun onActivityDestroyed(activity: Activity) {}

      override fun onActivityStarted(activity: Activity) {
        // Example: when moving from activity A to B, B starts (count 2) before A stops (count 1),
        // so the overlay stays hidden during the switch.
        foregroundActivities++
        if (foregroundActivities > 0) {
          try {
            floatingView?.visibility = View.GONE
          } catch (t: Throwable) {
          }
        }
      }

      override fun onActivityStopped(activity: Activity) {
        foregroundActivities--
        if (foregroundActivities <= 0) {
          // Clamping keeps the count from going negative when stops arrive for more activities
          // than were counted.
          foregroundActivities = 0
          try {
            floatingView?.visibility = View.VISIBLE
          } catch (t: Throwable) {
          }
        }
      }
    }
    application.registerActivityLifecycleCallbacks(activityLifecycleCallbacks)
  }

  /**
   * 取消注册生命周期回调
   */
  private fun unregisterLifecycleCallbacks() {
    activityLifecycleCallbacks?.let {
      application.unregisterActivityLifecycleCallbacks(it)
    }
    activityLifecycleCallbacks = null
  }

  /**
   * 显示悬浮窗（需检查 SYSTEM_ALERT_WINDOW 权限）
   */
  private fun showFloatingWindow() {
    // Without the draw-over-apps permission the service keeps running with only its notification,
    // and floatingView stays null.
    if (!Settings.canDrawOverlays(this)) {
      Log.e(TAG, "No overlay permission, cannot show floating window")
      return
    }

    // 创建 WindowManager.LayoutParams
    val params = WindowManager.LayoutParams(
      WindowManager.LayoutParams.WRAP_CONTENT,
      WindowManager.LayoutParams.WRAP_CONTENT,
      WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
      WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
      PixelFormat.TRANSLUCENT
    )

    // START or TOP makes x and y offsets from the top-left corner, so the drag code can add finger
    // deltas straight to them. FLAG_NOT_FOCUSABLE with FLAG_NOT_TOUCH_MODAL leaves key focus, and
    // touches outside the pill, with the app underneath.
    params.gravity = Gravity.START or Gravity.TOP
    // dp2px truncates: at density 2.0 this gives 32 px, and the y offset below gives 200 px.
    params.x = dp2px(16f)
    params.y = dp2px(100f)

    layoutParams = params

    // 创建悬浮窗视图
    val container = LinearLayout(this).apply {
      orientation = LinearLayout.HORIZONTAL
      gravity = Gravity.CENTER_VERTICAL
      val paddingH = dp2px(14f)
      val paddingV = dp2px(8f)
      setPadding(paddingH, paddingV, paddingH, paddingV)

      val bgDrawable = GradientDrawable().apply {
        setColor(0xF216191D.toInt())
        cornerRadius = dp2px(24f).toFloat()
        setStroke(dp2px(1.5f), 0xFF10B981.toInt())
      }
      background = bgDrawable

      elevation = dp2px(8f).toFloat()

      // Matches the state at creation time: hidden if an activity is already counted as started.
      visibility = if (foregroundActivities > 0) View.GONE else View.VISIBLE
    }

    // 绿色圆点
    val dot = LinearLayout(this).apply {
      gravity = Gravity.CENTER
      val dotSize = dp2px(10f)
      val dotParams = LinearLayout.LayoutParams(dotSize, dotSize)
      dotParams.marginEnd = dp2px(8f)
      layoutParams = dotParams
      background = GradientDrawable().apply {
        shape = GradientDrawable.OVAL
        setColor(0xFF10B981.toInt())
      }
    }

    // 文字信息区域
    val textContainer = LinearLayout(this).apply {
      orientation = LinearLayout.VERTICAL
      gravity = Gravity.CENTER_VERTICAL
    }

    val titleText = TextView(this).apply {
      text = "正在通话中"
      setTextColor(0xFFFFFFFF.toInt())
      setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
      setTypeface(null, android.graphics.Typeface.BOLD)
    }

    val subtitleText = TextView(this).apply {
      text = "点击快速返回"
      setTextColor(0xFF34D399.toInt())
      setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f)
    }

    textContainer.addView(titleText)
    textContainer.addView(subtitleText)

    // 箭头图标（简单的文本箭头）
    val arrowText = TextView(this).apply {
      text = " 〉"
      setTextColor(0x80FFFFFF.toInt())
      setTextSize(TypedValue.COMPLEX_UNIT_SP, 11f)
      setPadding(dp2px(4f), 0, 0, 0)
    }

    container.addView(dot)
    container.addView(textContainer)
    container.addView(arrowText)

    // 触摸事件：点击返回 + 拖动（精细化拖动检测）
    var initialX = 0
    var initialY = 0
    var initialTouchX = 0f
    var initialTouchY = 0f
    var isDragging = false
    // Movement at or below the system touch slop counts as a tap. Example: with a slop of 16 px, a
    // 10 px wobble leaves the window in place and ACTION_UP launches the app. A 20 px move shifts
    // the window by 20 px, and the release is treated as the end of a drag.
    val touchSlop = ViewConfiguration.get(this).scaledTouchSlop

    // params is the same object passed to addView, so changing its x and y and calling
    // updateViewLayout moves the window.
    container.setOnTouchListener { v, event ->
      when (event.action) {
        MotionEvent.ACTION_DOWN -> {
          // Records both the window position and the raw screen touch point. Each move is computed
          // from this origin rather than step by step, so the window tracks the finger without
          // drift.
          initialX = params.x
          initialY = params.y
          initialTouchX = event.rawX
          initialTouchY = event.rawY
          isDragging = false
          // Returning true on ACTION_DOWN is what makes the view receive the following MOVE and UP
          // events.
          true
        }
        MotionEvent.ACTION_MOVE -> {
          val dx = event.rawX - initialTouchX
          val dy = event.rawY - initialTouchY
          // Once the slop is exceeded, isDragging stays true until the next ACTION_DOWN, so
          // returning near the start point still ends as a drag, not a tap.
          if (Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop) {
            isDragging = true
            params.x = initialX + dx.toInt()
            params.y = initialY + dy.toInt()
            windowManager?.updateViewLayout(v, params)
          }
          true
        }
        MotionEvent.ACTION_UP -> {
          if (!isDragging) {
            // 点击：回到应用
            val intent = packageManager.getLaunchIntentForPackage(packageName)?.apply {
              // NEW_TASK is required to start an activity from a service context. CLEAR_TOP with
              // SINGLE_TOP brings an existing instance forward instead of stacking a new one.
              addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            }
            // getLaunchIntentForPackage returns null when the package has no launcher activity,
            // and the tap then does nothing.
            if (intent != null) {
              startActivity(intent)
            }
          }
          true
        }
        else -> false
      }
    }

    try {
      windowManager?.addView(container, params)
      // Assigned only after addView succeeds, so a failed add leaves nothing to remove later.
      floatingView = container
    } catch (e: Exception) {
      Log.e(TAG, "Failed to add floating window view", e)
    }
  }

  /**
   * 移除悬浮窗（销毁时调用）
   */
  private fun removeFloatingWindow() {
    try {
      floatingView?.let {
        windowManager?.removeView(it)
        // Cleared only after removeView returns. If removal throws, the reference is kept and the
        // error is logged.
        floatingView = null
      }
    } catch (e: Exception) {
      Log.e(TAG, "Failed to remove floating window view", e)
    }
  }

  /**
   * 启动前台服务通知
   */
  private fun startForegroundServiceNotification() {
    try {
      // Creating a channel with an existing id adds no duplicate, so this can run on every start.
      // IMPORTANCE_LOW shows the notification without sound.
      val channel = NotificationChannel(
        CHANNEL_ID,
        "正在通话中",
        NotificationManager.IMPORTANCE_LOW
      )
      val notificationManager = getSystemService(NotificationManager::class.java)
      notificationManager?.createNotificationChannel(channel)

      // 返回应用的 pending intent
      val launchIntent = packageManager.getLaunchIntentForPackage(packageName)?.apply {
        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
      }

      // FLAG_IMMUTABLE is required for PendingIntents on Android 12 and later. FLAG_UPDATE_CURRENT
      // reuses the PendingIntent with request code 0 and refreshes its extras.
      val pendingIntent = PendingIntent.getActivity(
        this,
        0,
        launchIntent,
        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
      )

      val notificationBuilder = NotificationCompat.Builder(this, CHANNEL_ID)
      notificationBuilder.setContentTitle("智信")
      notificationBuilder.setContentText("正在通话中，点击返回")
      notificationBuilder.setSmallIcon(applicationInfo.icon)
      notificationBuilder.priority = NotificationCompat.PRIORITY_LOW
      notificationBuilder.setCategory(NotificationCompat.CATEGORY_CALL)
      notificationBuilder.setOngoing(true)
      notificationBuilder.setContentIntent(pendingIntent)
      val notification: Notification = notificationBuilder.build()

      // Android 10+ 使用 FOREGROUND_SERVICE_TYPE_PHONE_CALL
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        // If startForeground with the phone-call type throws, the service still enters the foreground through plain
        // startForeground with NOTIFICATION_ID.
        try {
          startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_PHONE_CALL)
        } catch (t: Throwable) {
          Log.w(TAG, "Failed startForeground with FOREGROUND_SERVICE_TYPE_PHONE_CALL, fallback to default", t)
          startForeground(NOTIFICATION_ID, notification)
        }
      } else {
        startForeground(NOTIFICATION_ID, notification)
      }
    } catch (t: Throwable) {
      Log.e(TAG, "Failed to start foreground service notification", t)
    }
  }

  /**
   * dp 转 px 工具方法
   */
  private fun dp2px(dp: Float): Int {
    // applyDimension multiplies by the display density, and toInt truncates the result: 1.5 dp at
    // density 1.5 is 2.25, giving 2 px.
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.displayMetrics).toInt()
  }
}
