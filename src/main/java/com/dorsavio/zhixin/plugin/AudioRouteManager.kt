/*
 * Switches Android audio output between the built-in speaker, the earpiece and connected headsets
 * for the plugin, and reports the result as route strings. The state lives in two flags:
 * isCommunicationModeActive and isSpeakerOnActive. The public route calls store the speaker choice
 * and pass it to applyAudioRoute. That method branches on the communication flag, sets the
 * AudioManager mode, the communication device (Android 12+) or speakerphone/SCO, and then emits
 * onAudioRouteChanged. setCommunicationMode toggles the flag and owns the broadcast receiver,
 * which re-applies the stored choice when headset or Bluetooth state changes.
 */
package com.dorsavio.zhixin.plugin

import android.bluetooth.BluetoothHeadset
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.os.Build
import android.util.Log
import app.tauri.plugin.JSObject
import app.tauri.plugin.Plugin

object AudioRouteManager {
    private const val TAG = "AudioRouteManager"

    /**
     * This is the app's own record of communication mode, written only by setCommunicationMode.
     * Routing and reporting read this flag, not AudioManager.mode, so the two can differ.
     */
    var isCommunicationModeActive = false

    /**
     * The last requested speaker choice, defaulting to true. It is kept so that the receiver and
     * setCommunicationMode can re-apply it later.
     */
    var isSpeakerOnActive = true

    private var audioReceiver: BroadcastReceiver? = null
    /**
     * Guards register/unregister so that repeated enable or disable calls do not register twice or
     * unregister a missing receiver.
     */
    private var isReceiverRegistered = false

    fun getAudioManager(context: Context): AudioManager {
        return context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    }

    /**
     * Outside communication mode, the answer comes only from the flags and the device list. For
     * example, with speaker on and a wired headset plugged in, it returns "bluetooth_or_headset".
     */
    fun getCurrentAudioRoute(context: Context): String {
        val audioManager = getAudioManager(context)
        if (!isCommunicationModeActive) {
            // 非通话模式下，只有 isSpeakerOnActive 为 true 时才是扬声器外放，否则依然是听筒
            return if (isSpeakerOnActive) {
                if (isHeadsetOrBluetoothConnected(context)) {
                    "bluetooth_or_headset"
                } else {
                    "speaker"
                }
            } else {
                "earpiece"
            }
        }

        // 通话模式下，判断系统当前实际使用的输出设备
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // On Android 12+ the actual communication device decides the result. Any type other
            // than the built-in speaker or earpiece counts as a headset.
            val device = audioManager.communicationDevice
            if (device != null) {
                if (device.type == AudioDeviceInfo.TYPE_BUILTIN_SPEAKER) {
                    return "speaker"
                } else if (device.type == AudioDeviceInfo.TYPE_BUILTIN_EARPIECE) {
                    return "earpiece"
                }
                return "bluetooth_or_headset"
            }
        }

        // This is the fallback below Android 12, or when no communication device is set: a
        // connected headset outranks the speaker flag.
        if (isHeadsetOrBluetoothConnected(context)) {
            return "bluetooth_or_headset"
        }

        return if (isSpeakerOnActive) {
            "speaker"
        } else {
            "earpiece"
        }
    }

    fun isHeadsetOrBluetoothConnected(context: Context): Boolean {
        val audioManager = getAudioManager(context)
        // Returns true at the first output of one of the six wired, USB or Bluetooth types. An
        // empty list gives false.
        val devices = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS)
        for (device in devices) {
            if (device.type == AudioDeviceInfo.TYPE_WIRED_HEADPHONES ||
                device.type == AudioDeviceInfo.TYPE_WIRED_HEADSET ||
                device.type == AudioDeviceInfo.TYPE_BLUETOOTH_SCO ||
                device.type == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP ||
                device.type == AudioDeviceInfo.TYPE_BLE_HEADSET ||
                device.type == AudioDeviceInfo.TYPE_USB_HEADSET
            ) {
                return true
            }
        }
        return false
    }

    fun routeToEarpiece(context: Context): Boolean {
        isSpeakerOnActive = false
        return applyAudioRoute(context, false)
    }

    fun routeToSpeaker(context: Context): Boolean {
        isSpeakerOnActive = true
        return applyAudioRoute(context, true)
    }

    fun setCommunicationMode(context: Context, enable: Boolean): Boolean {
        // changed reports only whether the mode or SCO state was actually altered. The route
        // re-application on enable does not affect it.
        var changed = false
        val am = getAudioManager(context)
        try {
            // The flag is set before any AudioManager call, so applyAudioRoute below takes its
            // communication branch. If a later step throws, the flag stays set anyway.
            isCommunicationModeActive = enable
            if (enable) {
                if (am.mode != AudioManager.MODE_IN_COMMUNICATION) {
                    am.mode = AudioManager.MODE_IN_COMMUNICATION
                    changed = true
                }
                registerAudioReceiver(context)
                // Re-applies the stored speaker choice now that communication mode is active.
                applyAudioRoute(context, isSpeakerOnActive)
            } else {
                unregisterAudioReceiver(context)
                // Teardown order: the receiver goes first, then SCO, then the communication device
                // (Android 12+), then the normal mode.
                if (am.isBluetoothScoOn) {
                    am.stopBluetoothSco()
                    am.isBluetoothScoOn = false
                    changed = true
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    am.clearCommunicationDevice()
                }
                if (am.mode != AudioManager.MODE_NORMAL) {
                    am.mode = AudioManager.MODE_NORMAL
                    changed = true
                }
                // Leaving communication mode always restores speaker output and the default flag.
                // No route notification is sent here.
                isSpeakerOnActive = true
                am.isSpeakerphoneOn = true
            }
            Log.i(TAG, "setCommunicationMode: enable=$enable, changed=$changed, mode=${am.mode}")
        } catch (e: Throwable) {
            Log.e(TAG, "Failed to set communication mode", e)
        }
        return changed
    }

    fun setSpeakerphoneOn(context: Context, on: Boolean): Boolean {
        isSpeakerOnActive = on
        return applyAudioRoute(context, on)
    }

    private fun registerAudioReceiver(context: Context) {
        // Idempotent: a second enable keeps the existing receiver.
        if (isReceiverRegistered) return
        try {
            audioReceiver = object : BroadcastReceiver() {
                override fun onReceive(ctx: Context?, intent: Intent?) {
                    intent ?: return
                    val action = intent.action ?: return
                    Log.i(TAG, "Audio hardware event received: $action")
                    when (action) {
                        Intent.ACTION_HEADSET_PLUG -> {
                            // The state is -1 when the extra is absent. It is only logged, because
                            // re-routing reads the device list instead.
                            val state = intent.getIntExtra("state", -1)
                            val name = intent.getStringExtra("name") ?: "headset"
                            Log.i(TAG, "Headset plug state: $state ($name)")
                            // 如果当前处于通话状态，根据最新的耳机拔插状态重新应用路由
                            if (ctx != null && isCommunicationModeActive) {
                                applyAudioRoute(ctx, isSpeakerOnActive)
                            }
                            notifyAvailabilityChanged(ctx)
                        }
                        BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED,
                        BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED -> {
                            // 如果当前处于通话状态，蓝牙连接/状态变化后重新应用路由
                            if (ctx != null && isCommunicationModeActive) {
                                applyAudioRoute(ctx, isSpeakerOnActive)
                            }
                            notifyAvailabilityChanged(ctx)
                        }
                    }
                }
            }
            val filter = IntentFilter().apply {
                addAction(Intent.ACTION_HEADSET_PLUG)
                addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)
                addAction(BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED)
            }
            // With a null permission and a null handler, broadcasts arrive on the main thread.
            context.registerReceiver(audioReceiver, filter, null, null)
            // Set only after registration succeeds, so after a failure the next enable tries
            // again.
            isReceiverRegistered = true
        } catch (e: Throwable) {
            Log.w(TAG, "Failed to register audio receiver", e)
        }
    }

    private fun unregisterAudioReceiver(context: Context) {
        if (!isReceiverRegistered) return
        try {
            if (audioReceiver != null) {
                context.unregisterReceiver(audioReceiver)
            }
        } catch (_: Throwable) {}
        audioReceiver = null
        isReceiverRegistered = false
    }

    /**
     * Sends the current headset availability and getCurrentAudioRoute's answer. It does nothing
     * when the context or plugin instance is null, and swallows any error.
     */
    private fun notifyAvailabilityChanged(context: Context?) {
        if (context == null) return
        try {
            val plugin = ZhixinPlugin.instance ?: return
            val payload = JSObject()
            payload.put("hasHeadsetOrBluetooth", isHeadsetOrBluetoothConnected(context))
            payload.put("currentRoute", getCurrentAudioRoute(context))
            plugin.trigger("onAudioDeviceAvailabilityChanged", payload)
        } catch (_: Throwable) {}
    }

    private fun notifyAudioRouteChanged(route: String) {
        try {
            val plugin = ZhixinPlugin.instance ?: return
            val payload = JSObject()
            payload.put("route", route)
            plugin.trigger("onAudioRouteChanged", payload)
        } catch (_: Throwable) {}
    }

    /**
     * on means speaker wanted. Every path returns true, except a thrown error (false) and the
     * Android 12+ speaker path, which passes on setCommunicationDevice's result.
     */
    private fun applyAudioRoute(context: Context, on: Boolean): Boolean {
        val am = getAudioManager(context)
        try {
            if (!isCommunicationModeActive) {
                if (on) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        // Speaker outside communication mode drops any chosen communication device
                        // and returns to the normal mode.
                        am.clearCommunicationDevice()
                    }
                    if (am.mode != AudioManager.MODE_NORMAL) {
                        am.mode = AudioManager.MODE_NORMAL
                    }
                    am.isSpeakerphoneOn = true
                    // The notified route depends on connected devices, even though speakerphone
                    // was requested.
                    val currentAudioRoute = if (isHeadsetOrBluetoothConnected(context)) "bluetooth_or_headset" else "speaker"
                    notifyAudioRouteChanged(currentAudioRoute)
                    return true
                } else {
                    // Earpiece outside communication mode still switches to the in-communication
                    // mode while isCommunicationModeActive stays false. getCurrentAudioRoute
                    // therefore answers "earpiece" from the flags.
                    if (am.mode != AudioManager.MODE_IN_COMMUNICATION) {
                        am.mode = AudioManager.MODE_IN_COMMUNICATION
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        // If no built-in earpiece is offered, the device choice is cleared and
                        // left to the system.
                        val earpiece = am.availableCommunicationDevices.find { it.type == AudioDeviceInfo.TYPE_BUILTIN_EARPIECE }
                        if (earpiece != null) {
                            am.setCommunicationDevice(earpiece)
                        } else {
                            am.clearCommunicationDevice()
                        }
                    }
                    @Suppress("DEPRECATION")
                    am.isSpeakerphoneOn = false
                    notifyAudioRouteChanged("earpiece")
                    return true
                }
            }

            // From here on, communication mode is active, and the in-communication mode is ensured
            // before choosing a device.
            if (am.mode != AudioManager.MODE_IN_COMMUNICATION) {
                am.mode = AudioManager.MODE_IN_COMMUNICATION
            }

            if (on) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    val speaker = am.availableCommunicationDevices.find { it.type == AudioDeviceInfo.TYPE_BUILTIN_SPEAKER }
                    if (speaker != null) {
                        // This is the only path whose return can be false without an exception.
                        // The notification is sent whatever ok is.
                        val ok = am.setCommunicationDevice(speaker)
                        Log.i(TAG, "setCommunicationDevice(SPEAKER) => $ok")
                        notifyAudioRouteChanged("speaker")
                        return ok
                    }
                }
                // Below Android 12, or when no built-in speaker is offered, SCO is stopped first
                // so that speakerphone takes the output.
                if (am.isBluetoothScoOn) {
                    am.stopBluetoothSco()
                    am.isBluetoothScoOn = false
                }
                @Suppress("DEPRECATION")
                am.isSpeakerphoneOn = true
                notifyAudioRouteChanged("speaker")
                return true
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    val devices = am.availableCommunicationDevices
                    // Takes the first matching device in the system's list order. A2DP is not
                    // among these types, unlike in isHeadsetOrBluetoothConnected. Notifications
                    // here use "headset", while getCurrentAudioRoute reports
                    // "bluetooth_or_headset".
                    val headset = devices.find {
                        it.type == AudioDeviceInfo.TYPE_BLUETOOTH_SCO ||
                        it.type == AudioDeviceInfo.TYPE_BLE_HEADSET ||
                        it.type == AudioDeviceInfo.TYPE_WIRED_HEADSET ||
                        it.type == AudioDeviceInfo.TYPE_USB_HEADSET
                    }
                    if (headset != null) {
                        am.setCommunicationDevice(headset)
                        notifyAudioRouteChanged("headset")
                        return true
                    }
                    
                    // With no headset available, it falls back to the earpiece, or clears the
                    // choice if there is none.
                    val earpiece = devices.find { it.type == AudioDeviceInfo.TYPE_BUILTIN_EARPIECE }
                    if (earpiece != null) {
                        am.setCommunicationDevice(earpiece)
                    } else {
                        am.clearCommunicationDevice()
                    }
                    notifyAudioRouteChanged("earpiece")
                    return true
                }
                
                // SCO only when a Bluetooth headset is connected; else the earpiece
                @Suppress("DEPRECATION")
                if (am.isBluetoothScoAvailableOffCall && am.getDevices(AudioManager.GET_DEVICES_OUTPUTS).any { it.type == AudioDeviceInfo.TYPE_BLUETOOTH_SCO }) {
                    // Below Android 12, SCO is started only when it is available off-call and an
                    // SCO output is present.
                    am.startBluetoothSco()
                    am.isBluetoothScoOn = true
                    notifyAudioRouteChanged("headset")
                    return true
                } else {
                    am.isSpeakerphoneOn = false
                    // Speakerphone is turned off. The reported route is "headset" if any wired,
                    // USB or Bluetooth output is connected, A2DP included; otherwise it is
                    // "earpiece".
                    val route = if (isHeadsetOrBluetoothConnected(context)) "headset" else "earpiece"
                    notifyAudioRouteChanged(route)
                    return true
                }
            }
        } catch (e: Throwable) {
            // On failure nothing is notified, and the flags keep whatever the caller already set.
            Log.e(TAG, "Failed to apply audio route", e)
            return false
        }
    }
}
