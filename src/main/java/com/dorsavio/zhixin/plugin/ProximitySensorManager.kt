/*
 * A process-wide singleton that listens to the proximity sensor. On each near/far transition it
 * holds or releases a screen-off wake lock, routes audio between earpiece and speaker through
 * AudioRouteManager, and fires onProximityChanged to the JS side through ZhixinPlugin. start sets
 * up the sensor and the wake lock once, and stop unregisters, releases the lock and resets the
 * state. The listener and handleProximityChange share isNearState and proximityWakeLock, so only
 * changes of state reach the routing code.
 */
package com.dorsavio.zhixin.plugin

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.PowerManager
import android.util.Log
import app.tauri.plugin.JSObject

/**
 * 接近传感器管理器：监听设备的接近传感器，用于区分扬声器 / 听筒模式。
 * - 物体靠近（距离 < 5cm 且 < 最大量程）：路由到听筒
 * - 物体远离：路由到扬声器
 * - 无耳机/蓝牙时生效；有耳机/蓝牙时不干预。
 *
 * 物体靠近时还会持有 PROXIMITY_SCREEN_OFF_WAKE_LOCK
 * （物体靠近时屏幕自动熄灭以防误触）。
 */
object ProximitySensorManager {

  private const val TAG = "ProximitySensorManager"

  private var sensorManager: SensorManager? = null
  private var proximitySensor: Sensor? = null
  private var proximityWakeLock: PowerManager.WakeLock? = null
  private var isListening = false
  /**
   * The last reported state. Readings that don't change it are ignored, so routing and JS events
   * fire only on transitions.
   */
  private var isNearState = false

  private val sensorEventListener = object : SensorEventListener {
    override fun onSensorChanged(event: SensorEvent?) {
      if (event?.sensor?.type != Sensor.TYPE_PROXIMITY) return

      // Example: with maxRange 5.0, a reading of 0.0 is near and 5.0 is far. With maxRange 1.0, a
      // reading of 1.0 is far because it is not below maxRange.
      val distance = event.values[0]
      // Falls back to 5.0 when the sensor reference is missing, so then only the 5 cm threshold
      // applies.
      val maxRange = proximitySensor?.maximumRange ?: 5.0f
      // 物体靠近：距离 < 5cm 且 < 最大量程
      val isNear = distance < 5.0f && distance < maxRange

      if (isNear != isNearState) {
        isNearState = isNear
        Log.i(TAG, "Proximity sensor state changed: isNear=$isNear, distance=$distance, maxRange=$maxRange")
        handleProximityChange(isNear)
      }
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}
  }

  /**
   * 开始监听接近传感器。
   * @param context 上下文
   */
  fun start(context: Context) {
    // Repeated calls while already listening are ignored.
    if (isListening) return
    try {
      val manager = context.getSystemService(Context.SENSOR_SERVICE) as? SensorManager ?: return
      sensorManager = manager
      val sensor = manager.getDefaultSensor(Sensor.TYPE_PROXIMITY)
      // Returning here leaves isListening false, so a later start tries again.
      if (sensor == null) {
        Log.w(TAG, "Device does not have a PROXIMITY sensor")
        return
      }
      proximitySensor = sensor

      val powerManager = context.getSystemService(Context.POWER_SERVICE) as? PowerManager
      // The wake lock is created only once and kept across stop and start. If the level is
      // unsupported it stays null, and acquire and release then do nothing.
      if (powerManager != null && proximityWakeLock == null) {
        try {
          val levelAndFlags = PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK
          if (powerManager.isWakeLockLevelSupported(levelAndFlags)) {
            // Not reference-counted, so one release frees the lock however many acquires happened;
            // acquireWakeLock also checks isHeld first.
            proximityWakeLock = powerManager.newWakeLock(
              levelAndFlags,
              "zhixin:proximity_screen_off"
            ).apply { setReferenceCounted(false) }
          } else {
            Log.w(TAG, "PROXIMITY_SCREEN_OFF_WAKE_LOCK is not supported on this device")
          }
        } catch (t: Throwable) {
          Log.w(TAG, "Failed to create PROXIMITY_SCREEN_OFF_WAKE_LOCK", t)
        }
      }

      manager.registerListener(
        sensorEventListener,
        sensor,
        SensorManager.SENSOR_DELAY_NORMAL
      )
      // Set only after registration succeeds, so stop does nothing unless the listener was
      // registered.
      isListening = true
      Log.i(TAG, "ProximitySensorManager started successfully")
    } catch (t: Throwable) {
      Log.e(TAG, "Failed to start ProximitySensorManager", t)
    }
  }

  /**
   * 停止监听接近传感器。
   */
  fun stop() {
    if (!isListening) return
    try {
      sensorManager?.unregisterListener(sensorEventListener)
      releaseWakeLock()
      // Resetting to far means that, after the next start, a first near reading is reported as a
      // change, while a first far reading is not.
      isNearState = false
      isListening = false
      Log.i(TAG, "ProximitySensorManager stopped")
    } catch (t: Throwable) {
      Log.e(TAG, "Failed to stop ProximitySensorManager", t)
    }
  }

  /**
   * 获取当前是否处于近距离状态
   */
  fun isNearState(): Boolean = isNearState

  // ========== 私有方法 ==========

  /**
   * 处理接近传感器状态变化：触发 PROXIMITY_SCREEN_OFF_WAKE_LOCK + 路由音频到听筒/扬声器
   */
  private fun handleProximityChange(isNear: Boolean) {
    val plugin = ZhixinPlugin.instance
    // Without a plugin instance or activity nothing is routed or reported. isNearState has already
    // been updated, so the same state is not handled again until it flips.
    val activity = plugin?.getActivity() ?: return
    try {
      val isHeadset = AudioRouteManager.isHeadsetOrBluetoothConnected(activity)
      // With a headset or Bluetooth connected, the wake lock is released and routing is left alone
      // even when near. The JS event is still sent.
      if (isNear && !isHeadset) {
        acquireWakeLock()
        AudioRouteManager.routeToEarpiece(activity)
      } else {
        releaseWakeLock()
        if (!isHeadset) AudioRouteManager.routeToSpeaker(activity)
      }
      notifyProximityChanged(isNear)
    } catch (t: Throwable) {
      Log.e(TAG, "Error handling proximity change", t)
    }
  }

  /**
   * 向 JS 侧通知接近状态变化
   */
  private fun notifyProximityChanged(isNear: Boolean) {
    // Any failure while triggering the event is swallowed, so sensor handling carries on.
    try {
      val plugin = ZhixinPlugin.instance
      plugin?.trigger("onProximityChanged", JSObject().apply {
        put("isNear", isNear)
      })
    } catch (t: Throwable) {}
  }

  private fun acquireWakeLock() {
    try {
      val wakeLock = proximityWakeLock ?: return
      // The isHeld checks let repeated transitions call acquire and release without double
      // acquiring or releasing an unheld lock.
      if (!wakeLock.isHeld) {
        wakeLock.acquire()
        Log.i(TAG, "Acquired PROXIMITY_SCREEN_OFF_WAKE_LOCK (screen off on near)")
      }
    } catch (t: Throwable) {
      Log.w(TAG, "Failed to acquire proximity wake lock", t)
    }
  }

  private fun releaseWakeLock() {
    try {
      val wakeLock = proximityWakeLock ?: return
      if (wakeLock.isHeld) {
        wakeLock.release()
        Log.i(TAG, "Released PROXIMITY_SCREEN_OFF_WAKE_LOCK (screen back on)")
      }
    } catch (t: Throwable) {
      Log.w(TAG, "Failed to release proximity wake lock", t)
    }
  }
}
