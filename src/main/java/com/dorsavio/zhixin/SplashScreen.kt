/*
 * Shows a full-screen splash overlay above an Activity's content view and removes it again with a
 * fade. It is a singleton, so one overlay, one pre-draw guard and one hard-timeout task are shared
 * across all calls. show() and hide() hand work to the UI thread, which runs showNow() and
 * hideNow(). showNow() builds or reuses the overlay, reattaches it, installs the guard and
 * restarts the timeout. The timeout, a tap after the minimum time, or an outside call to hide()
 * ends in hideNow(), which detaches the guard and removes the overlay once the fade finishes.
 */
package com.dorsavio.zhixin

import android.app.Activity
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import kotlin.math.roundToInt

/**
 * Native splash overlay with a startup hard timeout.
 *
 * On fast startup this behaves like a normal splash screen. On slow startup a
 * hard timeout forces the splash to be dismissed instead of blocking the
 * native Activity forever.
 */
object SplashScreen {
    /**
     * Debuggable builds get the longer limit; showNow() chooses between this and the next value by
     * checking FLAG_DEBUGGABLE.
     */
    private const val RELEASE_SPLASH_HARD_TIMEOUT_MS = 18000L
    private const val DEBUG_SPLASH_HARD_TIMEOUT_MS = 45000L
    /**
     * Taps on the overlay are ignored until this long after showTimestamp.
     */
    private const val MIN_SPLASH_HIDDEN_ELAPSED_MS = 2000L

    /**
     * The single overlay instance; showNow() reuses it while it is non-null, and only the removal
     * step in hideNow() clears it.
     */
    private var overlay: FrameLayout? = null
    private var watchedParent: ViewGroup? = null
    /**
     * This listener and watchedParent are set together in installPreDrawGuard() and cleared
     * together in detachPreDrawGuard().
     */
    private var preDrawListener: ViewTreeObserver.OnPreDrawListener? = null
    private var timeoutRunnable: Runnable? = null
    /**
     * Zero means no splash is currently shown; hideNow() uses this to tell whether a later show()
     * has taken the overlay back.
     */
    private var showTimestamp: Long = 0

    @JvmStatic
    fun show(activity: Activity) {
        // Code 0 selects the show action of ActivityRecreateRunnable; hide() passes 1.
        activity.runOnUiThread(ActivityRecreateRunnable(activity, 0))
    }

    /** What show() runs on the UI thread. */
    @JvmStatic
    fun showNow(activity: Activity) {
        run {
            // Only the first show sets the time, so repeated show() calls do not restart the tap
            // delay.
            if (showTimestamp == 0L) {
                showTimestamp = System.currentTimeMillis()
            }
            // Without a content view nothing is shown and no timeout is scheduled.
            val content = activity.findViewById<ViewGroup>(android.R.id.content) ?: return@run
            val density = activity.resources.displayMetrics.density
            val currentOverlay = overlay ?: FrameLayout(activity).also { frame ->
                frame.layoutParams = FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
                frame.setBackgroundResource(R.color.splash_background)
                // A clickable, focusable frame takes the touches itself, so they do not reach the
                // views beneath it.
                frame.isClickable = true
                frame.isFocusable = true
                // High elevation and translationZ keep it drawn above siblings that have their own
                // elevation.
                frame.elevation = 1000f
                frame.translationZ = 1000f
                frame.setOnClickListener {
                    // Taps only dismiss the splash once it has been visible for a minimum time
                    val elapsed = System.currentTimeMillis() - showTimestamp
                    if (elapsed >= MIN_SPLASH_HIDDEN_ELAPSED_MS) {
                        Log.i("SplashScreen", "\ud83d\udc46 [SplashScreen] User tapped after ${elapsed}ms, escaping splash screen.")
                        if (activity is MainActivity) {
                            activity.hide()
                        } else {
                            hide(activity)
                        }
                    }
                }

                // Example on a 1080x2400 px screen at density 3: desired 1020, width cap 928.8,
                // height cap 1697.28, so the width is 929. The height is 929/1.36, or 683, and the
                // top margin is 1020-341.5, rounded to 679, which is above the 72 px floor.
                fun computeHeroLayoutParams(widthPx: Int, heightPx: Int): FrameLayout.LayoutParams {
                    val desiredWidth = 340f * density
                    val maxByWidth = widthPx * 0.86f
                    // The height cap is converted into a width cap through the 1.36 aspect ratio,
                    // so the hero's height stays within 52% of the screen height.
                    val maxByHeight = heightPx * 0.52f * 1.36f
                    val heroWidth = minOf(desiredWidth, minOf(maxByWidth, maxByHeight)).roundToInt()
                    val heroHeight = (heroWidth / 1.36f).roundToInt()
                    val topMargin = (heightPx * 0.425f - heroHeight * 0.5f).roundToInt()
                    val minTopMargin = (24f * density).roundToInt()

                    return FrameLayout.LayoutParams(heroWidth, heroHeight).apply {
                        gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
                        this.topMargin = if (topMargin < minTopMargin) minTopMargin else topMargin
                    }
                }

                // Display metrics give the first size; the post below replaces it with the frame's
                // own measured size.
                val displayMetrics = activity.resources.displayMetrics
                val heroWidthPx = displayMetrics.widthPixels
                val heroHeightPx = displayMetrics.heightPixels

                val hero = AppCompatImageView(activity).apply {
                    layoutParams = computeHeroLayoutParams(heroWidthPx, heroHeightPx)
                    scaleType = ImageView.ScaleType.FIT_CENTER
                    setImageResource(R.drawable.splash_center)
                    contentDescription = "Splash Logo"
                }

                val footer = AppCompatImageView(activity).apply {
                    layoutParams = FrameLayout.LayoutParams(
                        (132f * density).roundToInt(),
                        (20f * density).roundToInt()
                    ).apply {
                        gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
                        bottomMargin = (20f * density).roundToInt()
                    }
                    scaleType = ImageView.ScaleType.FIT_CENTER
                    setImageResource(R.drawable.splash_footer)
                    contentDescription = "Splash Footer"
                }

                frame.addView(hero)
                frame.addView(footer)

                fun updateResponsiveGeometry(widthPx: Int, heightPx: Int) {
                    // Before the first layout the frame reports zero size, so such calls are
                    // skipped.
                    if (widthPx <= 0 || heightPx <= 0) return
                    val heroParams = computeHeroLayoutParams(widthPx, heightPx)
                    val currentParams = hero.layoutParams as? FrameLayout.LayoutParams
                    // The params are replaced only when a value differs, because assigning
                    // layoutParams requests a new layout.
                    if (currentParams == null ||
                        currentParams.width != heroParams.width ||
                        currentParams.height != heroParams.height ||
                        currentParams.topMargin != heroParams.topMargin
                    ) {
                        hero.layoutParams = heroParams
                    }
                }

                // The listener receives both updateResponsiveGeometry and the frame.
                frame.addOnLayoutChangeListener(SplashLayoutChangeListener(::updateResponsiveGeometry, frame))

                ViewCompat.setOnApplyWindowInsetsListener(frame) { _, insets ->
                    val bottomInset = insets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom
                    val layoutParams = footer.layoutParams as? FrameLayout.LayoutParams
                    if (layoutParams != null) {
                        // The footer sits 20 dp above the bottom system bar inset, for example 60
                        // + 126 = 186 px at density 3 with a 126 px navigation bar.
                        val nextBottom = (20f * density).roundToInt() + bottomInset
                        if (layoutParams.bottomMargin != nextBottom) {
                            layoutParams.bottomMargin = nextBottom
                            footer.layoutParams = layoutParams
                        }
                    }
                    // The insets are returned unconsumed.
                    insets
                }
                frame.post { updateResponsiveGeometry(frame.width, frame.height) }

                overlay = frame
            }

            // A reused overlay may still belong to another Activity's content view, so it is
            // removed from there before it is added here.
            if (currentOverlay.parent == null) {
                content.addView(currentOverlay)
            } else if (currentOverlay.parent != content) {
                (currentOverlay.parent as? ViewGroup)?.removeView(currentOverlay)
                content.addView(currentOverlay)
            }
            currentOverlay.bringToFront()
            // Cancelling the animation and resetting alpha undoes a fade that a hideNow() in
            // progress may have started.
            currentOverlay.animate().cancel()
            currentOverlay.alpha = 1f
            currentOverlay.visibility = View.VISIBLE

            installPreDrawGuard(content)

            // The old timeout is removed so that repeated shows restart the timer instead of
            // adding more timers.
            timeoutRunnable?.let { currentOverlay.removeCallbacks(it) }

            val hardTimeoutMs = if ((activity.applicationInfo.flags and android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                DEBUG_SPLASH_HARD_TIMEOUT_MS
            } else {
                RELEASE_SPLASH_HARD_TIMEOUT_MS
            }
            timeoutRunnable = DelayedSplashRunnable(hardTimeoutMs, activity)
            currentOverlay.postDelayed(timeoutRunnable!!, hardTimeoutMs)

            // The window background shows the splash drawable until clearWindowColor in hideNow()
            // replaces it.
            activity.window.setBackgroundDrawableResource(R.drawable.splash)
        }
    }

    @JvmStatic
    fun onOverlayLayoutChange(
        frame: FrameLayout,
        updateResponsiveGeometry: (Int, Int) -> Unit,
        view: View,
        left: Int, top: Int, right: Int, bottom: Int,
        oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
    ) {
        // Example: a change from a 0x0 to a 1080x2400 layout posts one update; a move with the
        // same size posts nothing.
        val newWidth = right - left
        val newHeight = bottom - top
        val oldWidth = oldRight - oldLeft
        val oldHeight = oldBottom - oldTop
        if (newWidth != oldWidth || newHeight != oldHeight) {
            frame.post { updateResponsiveGeometry(newWidth, newHeight) }
        }
    }

    @JvmStatic
    fun onHardTimeout(hardTimeoutMs: Long, activity: Activity) {
        // After logging, this takes the same path as a late tap: MainActivity's own hide(), or
        // this object's hide() for any other Activity.
        Log.w("SplashScreen", "\u26a0\ufe0f [SplashScreen] Native fail-safe hard timeout triggered (${hardTimeoutMs}ms)! Forcing splash dismiss.")
        if (activity is MainActivity) {
            activity.hide()
        } else {
            hide(activity)
        }
    }

    @JvmStatic
    fun bringOverlayToFront(frame: FrameLayout) {
        frame.bringToFront()
    }

    @JvmStatic
    fun bringToFront(activity: Activity? = null) {
        if (activity != null) {
            show(activity)
            return
        }

        overlay?.let { frame -> frame.post(FrameLayoutRunnable(frame, 0)) }
    }

    @JvmStatic
    fun hide(activity: Activity) {
        activity.runOnUiThread(ActivityRecreateRunnable(activity, 1))
    }

    /** What hide() runs on the UI thread. */
    @JvmStatic
    fun hideNow(activity: Activity) {
        run {
            // The guard is detached first; if it stayed, its next pre-draw pass would re-add the
            // overlay while it fades.
            detachPreDrawGuard()
            showTimestamp = 0L
            val currentOverlay = overlay
            timeoutRunnable?.let {
                currentOverlay?.removeCallbacks(it)
                timeoutRunnable = null
            }

            val clearWindowColor = {
                if (activity is MainActivity) {
                    activity.applyAppThemeColor()
                } else {
                    // Window background color resource
                    activity.window.setBackgroundDrawableResource(R.color.app_background)
                }
            }

            // With no overlay, only the window background is restored.
            if (currentOverlay == null) {
                clearWindowColor()
                return@run
            }

            // The fade end and the 400 ms fallback can both run removeView, and this flag lets
            // only the first one act.
            var removed = false
            // A show() after this hide sets showTimestamp again, and the overlay it shows stays.
            val removeView = {
                if (!removed && showTimestamp == 0L) {
                    removed = true
                    currentOverlay.animate().cancel()
                    // From the content view it is in now, which a later show() may have moved it to
                    (currentOverlay.parent as? ViewGroup)?.removeView(currentOverlay)
                    overlay = null
                    clearWindowColor()
                }
            }

            // Any fade already running is cancelled before the new 250 ms fade to zero alpha
            // starts.
            currentOverlay.animate().cancel()
            currentOverlay.animate()
                .alpha(0f)
                .setDuration(250)
                .withEndAction(SplashHolderRunnable(removeView, 0))
                .start()
            // The fallback still removes the overlay if the fade's end action never runs, for
            // example when the animation is cancelled.
            currentOverlay.postDelayed(SplashHolderRunnable(removeView, 1), 400)
        }
    }

    /** The fade's end action. */
    @JvmStatic
    fun invokeHideAction(removeView: () -> Unit) {
        removeView()
    }

    /** The fallback removal posted 400 ms after the fade starts. */
    @JvmStatic
    fun invokeClearAction(removeView: () -> Unit) {
        removeView()
    }

    private fun installPreDrawGuard(content: ViewGroup) {
        // Calling this again for the same content view keeps the existing listener rather than
        // adding a second one.
        if (watchedParent === content && preDrawListener != null) {
            return
        }

        detachPreDrawGuard()
        // Keeps the overlay attached to the content view and on top before each draw
        val listener = ViewTreeObserver.OnPreDrawListener {
            overlay?.let { frame ->
                if (frame.parent == null) {
                    content.addView(frame)
                } else if (frame.parent !== content) {
                    (frame.parent as? ViewGroup)?.removeView(frame)
                    content.addView(frame)
                }
                // The overlay is moved only when it is not already the last child, which is the
                // one drawn on top.
                if (content.indexOfChild(frame) != content.childCount - 1) {
                    frame.bringToFront()
                }
            }
            // Returning true lets the current draw go ahead.
            true
        }
        content.viewTreeObserver.addOnPreDrawListener(listener)
        watchedParent = content
        preDrawListener = listener
    }

    private fun detachPreDrawGuard() {
        val listener = preDrawListener
        val parent = watchedParent
        if (listener != null && parent != null) {
            // Errors from removing the listener are swallowed, so the fields below are cleared
            // either way.
            try {
                if (parent.viewTreeObserver.isAlive) {
                    parent.viewTreeObserver.removeOnPreDrawListener(listener)
                }
            } catch (_: Throwable) {
            }
        }
        preDrawListener = null
        watchedParent = null
    }
}
