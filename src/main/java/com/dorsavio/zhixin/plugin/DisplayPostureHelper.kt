/*
 * Computes a snapshot of the window in dp: viewport, smallest width, insets and cutouts. It
 * publishes that snapshot both as a plugin event and as a JavaScript CustomEvent in the WebView.
 * attachLayoutListener registers at most one decor-view size listener per process and forces an
 * initial report. After that, a report goes out only when the signature (expanded flag, smallest
 * width, viewport) differs from the last one sent. The listener flag and lastSignature are shared
 * by all callers, and the tablet check is computed once and cached. Posture and hinge fields are
 * derived from window size alone, not from a sensor.
 */
package com.dorsavio.zhixin.plugin

import android.app.Activity
import android.os.Build
import android.util.Log
import android.view.View
import android.webkit.WebView

import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

import app.tauri.plugin.JSArray
import app.tauri.plugin.JSObject
import app.tauri.plugin.Plugin

import kotlin.math.max
import kotlin.math.roundToInt

object DisplayPostureHelper {
    /**
     * Set once, and nothing here clears it, so later calls skip registering a listener but still
     * send the forced report.
     */
    private var layoutListenerAttached = false
    /**
     * Starts empty, while a real signature always contains "|", so the first evaluation always
     * broadcasts.
     */
    private var lastSignature = ""

    /**
     * Volatile so a value cached on one thread is visible to callers on others.
     */
    @Volatile
    private var cachedHardwareTablet: Boolean? = null

    fun attach(activity: Activity, plugin: Plugin, webView: WebView?) {
        activity.runOnUiThread(MixedArgsRunnable(activity, plugin, webView, 2))
    }

    @JvmStatic
    fun attachLayoutListener(activity: Activity, plugin: Plugin, webView: WebView?) {
        try {
            val decorView: View? = activity.window?.decorView
            if (decorView != null && !layoutListenerAttached) {
                layoutListenerAttached = true
                // Only size changes trigger evaluation. For example, moving from (0,0,1080,2400)
                // to (0,100,1080,2500) keeps the size at 1080x2400 and does nothing.
                decorView.addOnLayoutChangeListener { _, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
                    val widthChanged = (right - left) != (oldRight - oldLeft)
                    val heightChanged = (bottom - top) != (oldBottom - oldTop)
                    if (widthChanged || heightChanged) {
                        evaluateAndBroadcast(activity, plugin, webView)
                    }
                }
            }

            // Trigger immediate report as well
            evaluateAndBroadcast(activity, plugin, webView, force = true)
        } catch (t: Throwable) {
            Log.w("ZhixinPlugin", "DisplayPostureHelper.attach error: ${t.message}")
        }
    }

    fun isHardwareTablet(activity: Activity): Boolean {
        cachedHardwareTablet?.let { return it }
        var result = false

        try {
            // Reads a system property by reflection. Any failure, such as a missing class or
            // method, leaves result false and falls through to the size check.
            val systemProperties = Class.forName("android.os.SystemProperties")
            val get = systemProperties.getMethod("get", String::class.java, String::class.java)
            val characteristics = (get.invoke(null, "ro.build.characteristics", "") as? String)?.lowercase() ?: ""
            if (characteristics.contains("tablet")) {
                result = true
            }
        } catch (e: Throwable) {
            // Ignore
        }

        if (!result) {
            try {
                val packageManager = activity.packageManager
                // A device reporting a hinge sensor or a vendor posture feature is not treated as
                // a tablet, even at a width of 600 dp or more. For example, smallestScreenWidthDp
                // 800 without either feature gives true, and the same width with a hinge gives
                // false.
                val hasHinge = packageManager.hasSystemFeature("android.hardware.sensor.hinge_angle") ||
                        packageManager.hasSystemFeature("com.huawei.hardware.sensor.posture")
                if (!hasHinge && activity.resources.configuration.smallestScreenWidthDp >= 600) {
                    result = true
                }
            } catch (e: Throwable) {
                // Ignore
            }
        }
        // False is cached too, so later configuration changes never recompute this.
        cachedHardwareTablet = result
        return result
    }

    fun evaluateAndBroadcast(activity: Activity, plugin: Plugin, webView: WebView?, force: Boolean = false) {
        try {
            val payload = buildCurrentCapabilitiesPayload(activity)
            val isExpanded = payload.getBoolean("isExpanded", false)
            val vw = payload.getInteger("viewportWidth")?.toInt() ?: 0
            val vh = payload.getInteger("viewportHeight")?.toInt() ?: 0
            val smWidth = payload.getInteger("smallestScreenWidthDp")?.toInt() ?: 0
            // Example signature: "true|840|1280x800". Insets are not part of it, so a change in
            // insets alone does not rebroadcast.
            val signature = "$isExpanded|$smWidth|${vw}x$vh"

            if (force || signature != lastSignature) {
                lastSignature = signature
                plugin.trigger("onDisplayPostureChange", payload)
                val payloadJson = payload.toString()
                // The payload's JSON is embedded as a JavaScript object literal. It is stored on a
                // window global so late listeners can read it, then dispatched as an event.
                webView?.evaluateJavascript(
                    """
        (function() {
          var detail = $payloadJson;
          window.__ZHIXIN_DISPLAY_POSTURE__ = detail;
          window.dispatchEvent(new CustomEvent('zhixin:display-posture-change', { detail: detail }));
        })();
        """.trimIndent(),
                    null
                )
            }
        } catch (t: Throwable) {
            Log.w("ZhixinPlugin", "DisplayPostureHelper.evaluateAndBroadcast error: ${t.message}")
        }
    }

    fun buildCurrentCapabilitiesPayload(activity: Activity): JSObject {
        val config = activity.resources.configuration
        val density = activity.resources.displayMetrics.density.takeIf { it > 0f } ?: 1f
        val smallestWidthDp = config.smallestScreenWidthDp
        val viewportWidth = config.screenWidthDp
        val viewportHeight = config.screenHeightDp

        // max(1, ...) avoids dividing by zero. Example: 600x800 gives a ratio of 1.33, which is at
        // least 1.22, so the window counts as tall and narrow and is not expanded.
        val tallNarrow = viewportHeight > viewportWidth && (viewportHeight.toFloat() / max(1, viewportWidth)) >= 1.22f
        // Example: 840x900 with smallest width 840 has a ratio of 1.07, so it is expanded. 500x900
        // fails the width test.
        val isExpanded = smallestWidthDp >= 600 && viewportWidth >= 600 && viewportHeight >= 480 && !tallNarrow

        val horizontalClass = if (viewportWidth >= 600) "regular" else "compact"
        val verticalClass = if (viewportHeight >= 480) "regular" else "compact"

        // Posture, hinge status and hinge angle all follow from isExpanded alone.
        val posture = if (isExpanded) "continuous" else "folded"
        val hingeStatus = if (isExpanded) "fully-open" else "closed"
        val hingeAngle = if (isExpanded) 180.0 else 0.0

        // 38% of the width, clamped to 320..380. For example, 900 gives 342, 1200 gives 456
        // clamped to 380, and 700 gives 266 raised to 320.
        val recommendedMasterWidth = if (isExpanded) {
            (viewportWidth * 0.38).roundToInt().coerceIn(320, 380)
        } else {
            viewportWidth
        }

        // Fallback top/bottom insets (dp) when the system reports none
        var safeTop = 32
        var safeRight = 0
        var safeBottom = 20
        var safeLeft = 0
        val occlusionRegions = JSArray()


        try {
            val decorView: View? = activity.window?.decorView
            if (decorView != null) {
                val rootInsets = ViewCompat.getRootWindowInsets(decorView)
                if (rootInsets != null) {
                    val insets = rootInsets.getInsets(
                        WindowInsetsCompat.Type.systemBars() or WindowInsetsCompat.Type.displayCutout()
                    )
                    // Pixels are divided by density to get dp; for example, 96 px at density 3.0
                    // gives 32. A zero top or bottom keeps the fallback, while left and right take
                    // the value even when it is 0.
                    val top = (insets.top / density).roundToInt()
                    val bottom = (insets.bottom / density).roundToInt()
                    if (top > 0) {
                        safeTop = top
                    }
                    if (bottom > 0) {
                        safeBottom = bottom
                    }
                    safeLeft = (insets.left / density).roundToInt()
                    safeRight = (insets.right / density).roundToInt()
                }

                // Cutout rectangles are converted to dp position and size; below API 28 the
                // occlusion list stays empty.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    val cutout = decorView.rootWindowInsets?.displayCutout
                    if (cutout != null) {
                        for (rect in cutout.boundingRects) {
                            val rectObj = JSObject()
                            rectObj.put("x", (rect.left / density).roundToInt())
                            rectObj.put("y", (rect.top / density).roundToInt())
                            rectObj.put("width", (rect.width() / density).roundToInt())
                            rectObj.put("height", (rect.height() / density).roundToInt())
                            occlusionRegions.put(rectObj)
                        }
                    }
                }
            }
        } catch (e: Throwable) {
            // Keep current values if insets are temporarily unavailable.
        }

        val safeAreaInsets = JSObject().apply {
            put("top", safeTop)
            put("right", safeRight)
            put("bottom", safeBottom)
            put("left", safeLeft)
        }

        // Only the top inset is carried here; the other sides are reported as 0.
        val topBarInsets = JSObject().apply {
            put("top", safeTop)
            put("right", 0)
            put("bottom", kotlin.math.max(0, 0))
            put("left", 0)
        }

        return JSObject().apply {
            put("platform", "android")
            // isPad comes from the cached hardware check and is independent of isExpanded.
            put("isPad", isHardwareTablet(activity))
            put("isExpanded", isExpanded)
            put("posture", posture)
            put("hingeStatus", hingeStatus)
            put("hingeAngle", hingeAngle)
            put("horizontalSizeClass", horizontalClass)
            put("verticalSizeClass", verticalClass)
            put("verticalBarEdge", "none")
            put("viewportWidth", viewportWidth)
            put("viewportHeight", viewportHeight)
            put("smallestScreenWidthDp", smallestWidthDp)
            put("recommendedMasterWidth", recommendedMasterWidth)
            put("safeAreaInsets", safeAreaInsets)
            put("topBarInsets", topBarInsets)
            put("occlusionRegions", occlusionRegions)
            put("hingeRegions", JSArray())
            put("source", "android-window-size-class")
        }
    }

}
