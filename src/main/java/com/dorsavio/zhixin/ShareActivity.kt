/*
 * Handles incoming ACTION_SEND and ACTION_SEND_MULTIPLE shares by showing a bottom sheet of three
 * handling choices, then forwarding the share to MainActivity with the chosen action name
 * attached. onCreate checks the intent action and calls showShareMenu, which builds the whole
 * sheet in code; tapping an option dismisses the sheet and calls forwardIntentToMain. That method
 * copies the original intent's action, type, flags and extras and filters out shared uris that
 * point into the app's own data folder. It then rebuilds the clip data, grants read access, and
 * swaps in sandbox copies of the streams where SharedFileHelper returns a path. The activity
 * finishes after forwarding, when the sheet is cancelled, or when the intent action is anything
 * else.
 */
package com.dorsavio.zhixin

import androidx.core.content.IntentCompat
import com.google.android.material.bottomsheet.BottomSheetDialog
import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.RippleDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import java.io.File
import app.bytes.SharedFileHelper

class ShareActivity : Activity() {

    /**
     * TypedValue scales dp by the display density, so 16dp on a density-2.0 screen gives 32px;
     * callers truncate with toInt() for padding and sizes.
     */
    private fun dpToPx(dp: Float): Float {
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, dp, resources.displayMetrics
        )
    }

    companion object {
        private const val TAG = "ShareActivity"

        /**
         * Exposed as a static method so Java-style callers can reach it; it only logs and finishes
         * the activity, because nothing should remain once the share menu is gone.
         */
        @JvmStatic
        fun onShareMenuCancelled(activity: ShareActivity, dialog: android.content.DialogInterface) {
            Log.i(TAG, "Share menu was cancelled.")
            activity.finish()
        }

        /**
         * Dismisses the dialog before finishing the activity so the sheet is not left attached to
         * a finishing window.
         */
        @JvmStatic
        fun onCancelButtonClick(dialog: BottomSheetDialog, activity: ShareActivity, view: View) {
            Log.i(TAG, "User cancelled share menu.")
            dialog.dismiss()
            activity.finish()
        }
    }

    /**
     * Only send-type intents reach the menu; anything else finishes at once without showing UI or
     * forwarding.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        Log.i(TAG, "ShareActivity launched with action: " + intent?.action)

        if (intent == null || (intent.action != Intent.ACTION_SEND && intent.action != Intent.ACTION_SEND_MULTIPLE)) {
            Log.w(TAG, "Invalid intent action, finishing immediately.")
            finish()
            return
        }

        showShareMenu()
    }

    /**
     * Builds a pressed-state ripple over a flat background; the opaque white mask is not drawn
     * itself and only limits the ripple to the view's rectangle.
     */
    private fun getRippleDrawable(bgColor: Int, rippleColor: Int): RippleDrawable {
        val background = GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            setColor(bgColor)
        }

        val mask = GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            setColor(Color.WHITE)
        }

        return RippleDrawable(ColorStateList.valueOf(rippleColor), background, mask)
    }

    /**
     * Returns true for any uri that is not a file uri, such as content uris, so only file uris are
     * checked against the data folder.
     */
    private fun isOutsideAppData(uri: Uri): Boolean {
        if (uri.scheme != "file") return true
        // A file uri without a path is treated as inside the data folder, so it is dropped rather
        // than forwarded.
        val path = uri.path ?: return false
        return try {
            val target = File(path).canonicalPath
            val dataDir = File(applicationInfo.dataDir).canonicalPath
            // Canonical paths resolve ".." and symlinks before comparing, and the added separator
            // keeps a sibling such as "/d/app2" from matching a data folder "/d/app".
            !(target == dataDir || target.startsWith(dataDir + File.separator))
        } catch (e: Exception) {
            // Any error while resolving the paths also counts as inside, which excludes the uri.
            false
        }
    }

    private fun showShareMenu() {
        val handleLabel = "\u53d1\u9001\u7ed9\u4f1a\u8bdd"
        val handleName = "chat"
        val ttclowLabel = "\u8c5a\u8c5a\u867e\u5206\u6790"
        val ttclowName = "ttclow"
        val cloudLabel = "\u4e0a\u4f20\u5230\u7f51\u76d8"
        val cloudName = "cloud"
        
        // options and actions are parallel arrays: index i pairs a visible label with the action
        // name later passed in the forwarded intent.
        val options = arrayOf(handleLabel, ttclowLabel, cloudLabel)
        val actions = arrayOf(handleName, ttclowName, cloudName)

        // Own app icon, shown beside each option
        var callingAppIcon: Drawable? = null
        try {
            // If the icon cannot be loaded it stays null and each row falls back to a plain
            // colored circle.
            callingAppIcon = packageManager.getApplicationIcon(packageName)
        } catch (e: Exception) {}

        val bottomSheetDialog = BottomSheetDialog(this)

        // Build custom Bottom Sheet Layout
        val layout = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            val bgDrawable = GradientDrawable().apply {
                shape = GradientDrawable.RECTANGLE
                setColor(Color.WHITE)
                val radius = dpToPx(16f)
                // The eight values are x/y radius pairs for the top-left, top-right, bottom-right
                // and bottom-left corners, so only the two top corners are rounded.
                cornerRadii = floatArrayOf(radius, radius, radius, radius, 0f, 0f, 0f, 0f)
            }
            background = bgDrawable
            setPadding(0, dpToPx(8f).toInt(), 0, dpToPx(20f).toInt())
        }

        // Top Grab Handle
        val handleView = View(this).apply {
            val handleBg = GradientDrawable().apply {
                shape = GradientDrawable.RECTANGLE
                setColor(Color.parseColor("#E0E0E0"))
                cornerRadius = dpToPx(2f)
            }
            background = handleBg
            val params = LinearLayout.LayoutParams(dpToPx(36f).toInt(), dpToPx(4f).toInt()).apply {
                gravity = Gravity.CENTER_HORIZONTAL
                topMargin = dpToPx(8f).toInt()
                bottomMargin = dpToPx(12f).toInt()
            }
            layoutParams = params
        }
        layout.addView(handleView)

        // Title
        val titleView = TextView(this).apply {
            text = "\u9009\u62e9\u5206\u4eab\u5904\u7406\u65b9\u5f0f"
            textSize = 14f
            setTextColor(Color.parseColor("#888888"))
            gravity = Gravity.CENTER
            setPadding(0, dpToPx(4f).toInt(), 0, dpToPx(12f).toInt())
        }
        layout.addView(titleView)

        // Item list
        for (i in options.indices) {
            val label = options[i]
            val action = actions[i]

            val itemLayout = LinearLayout(this).apply {
                orientation = LinearLayout.HORIZONTAL
                gravity = Gravity.CENTER_VERTICAL
                setPadding(dpToPx(24f).toInt(), dpToPx(16f).toInt(), dpToPx(24f).toInt(), dpToPx(16f).toInt())
                background = getRippleDrawable(Color.TRANSPARENT, Color.parseColor("#F5F5F5"))
            }

            val iconView = ImageView(this).apply {
                val iconParams = LinearLayout.LayoutParams(dpToPx(24f).toInt(), dpToPx(24f).toInt()).apply {
                    marginEnd = dpToPx(16f).toInt()
                }
                layoutParams = iconParams
                if (callingAppIcon != null) {
                    setImageDrawable(callingAppIcon)
                } else {
                    val fallbackBg = GradientDrawable().apply {
                        shape = GradientDrawable.OVAL
                        setColor(Color.parseColor("#007A70"))
                    }
                    setImageDrawable(fallbackBg)
                }
            }
            itemLayout.addView(iconView)

            val labelView = TextView(this).apply {
                text = label
                textSize = 16f
                setTextColor(Color.parseColor("#222222"))
            }
            itemLayout.addView(labelView)

            // Forward the chosen action
            itemLayout.setOnClickListener {
                Log.i(TAG, "User selected share action: $action")
                bottomSheetDialog.dismiss()
                forwardIntentToMain(action)
            }
            layout.addView(itemLayout)
        }

        // Divider
        val divider = View(this).apply {
            setBackgroundColor(Color.parseColor("#F5F6FA"))
            val params = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                dpToPx(8f).toInt()
            ).apply {
                topMargin = dpToPx(8f).toInt()
                bottomMargin = dpToPx(8f).toInt()
            }
            layoutParams = params
        }
        layout.addView(divider)

        // Cancel button
        val cancelView = TextView(this).apply {
            text = "\u53d6\u6d88"
            textSize = 16f
            setTextColor(Color.parseColor("#666666"))
            gravity = Gravity.CENTER
            val py = dpToPx(16f).toInt()
            setPadding(0, py, 0, py)
            background = getRippleDrawable(Color.TRANSPARENT, Color.parseColor("#F5F5F5"))
            setOnClickListener(com.dorsavio.zhixin.plugin.MixedClickListener(2, bottomSheetDialog, this@ShareActivity))
        }
        layout.addView(cancelView)

        bottomSheetDialog.setContentView(layout)
        
        // Make the sheet container transparent so the rounded background shows
        bottomSheetDialog.setOnShowListener {
            val bottomSheet = bottomSheetDialog.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet)
            bottomSheet?.setBackgroundColor(Color.TRANSPARENT)
        }
        // A tap outside the sheet cancels the dialog, which runs the cancel listener set on the
        // next line.
        bottomSheetDialog.setCanceledOnTouchOutside(true)
        bottomSheetDialog.setOnCancelListener(DialogCancelListener(1, this))
        bottomSheetDialog.show()
    }

    /**
     * Always ends by finishing this activity, whether forwarding succeeded or threw.
     */
    private fun forwardIntentToMain(action: String) {
        try {
            val mainIntent = Intent(this, MainActivity::class.java).apply {
                setAction(intent.action)
                type = intent.type
                // Keep the original flags, start in a new task and grant read access
                flags = intent.flags or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION
                
                // Keep extras
                val extras = intent.extras
                if (extras != null) {
                    putExtras(extras)
                }
                // Mark which action user selected
                putExtra("zhixin_share_action", action)
            }

            // Collect the shared uris, leaving out files from the app's own data folder
            val uris = mutableListOf<Uri>()
            // Set when any shared uri was dropped by isOutsideAppData, so the original clip data
            // and stream extras are no longer reused as they are.
            var skippedUri = false
            if (intent.action == Intent.ACTION_VIEW) {
                intent.data?.let {
                    if (isOutsideAppData(it)) uris.add(it) else skippedUri = true
                }
            } else if (intent.action == Intent.ACTION_SEND) {
                // API 33 and up use the type-safe getter; older versions fall back to the
                // deprecated untyped one.
                val streamUri: Uri? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    IntentCompat.getParcelableExtra(intent, Intent.EXTRA_STREAM, Uri::class.java)
                } else {
                    @Suppress("DEPRECATION")
                    intent.getParcelableExtra(Intent.EXTRA_STREAM)
                }
                streamUri?.let {
                    if (isOutsideAppData(it)) {
                        uris.add(it)
                    } else {
                        skippedUri = true
                        // The stream extra was already copied with putExtras above, so it has to
                        // be removed explicitly to drop the excluded uri.
                        mainIntent.removeExtra(Intent.EXTRA_STREAM)
                    }
                }
            } else if (intent.action == Intent.ACTION_SEND_MULTIPLE) {
                val streamUris: MutableList<Uri>? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    IntentCompat.getParcelableArrayListExtra(intent, Intent.EXTRA_STREAM, Uri::class.java)
                } else {
                    @Suppress("DEPRECATION")
                    intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM)
                }
                streamUris?.let { list ->
                    val accepted = list.filter { isOutsideAppData(it) }
                    uris.addAll(accepted)
                    // If some entries were filtered out the copied stream list is replaced; for
                    // example, three shared uris with one inside the data folder leaves a list of
                    // two.
                    if (accepted.size != list.size) {
                        skippedUri = true
                        mainIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, ArrayList(accepted))
                    }
                }
            }

            if (skippedUri) {
                mainIntent.clipData = null
            }

            if (uris.isNotEmpty()) {
                // With nothing skipped the original clip data is reused unchanged; otherwise, or
                // if there was none, a new clip is built from the accepted uris.
                val sourceClip = if (skippedUri) null else intent.clipData
                // ClipData.newUri uses the content resolver to fill in MIME types for the first
                // item, and the loop below appends the rest, so three accepted uris give a
                // three-item clip.
                val clipData = sourceClip ?: ClipData.newUri(contentResolver, "shared_stream", uris[0])
                if (sourceClip == null) {
                    for (i in 1 until uris.size) {
                        clipData.addItem(ClipData.Item(uris[i]))
                    }
                }
                mainIntent.clipData = clipData
                
                // Grant URI permissions to our own package
                for (uri in uris) {
                    try {
                        grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    } catch (e: Exception) {
                        // Ignore if grant fails
                    }
                }
            }

            // Copy the shared content to local files and pass their file uris on
            try {
                if (intent.action == Intent.ACTION_VIEW) {
                    val sharedUri = intent.data
                    if (sharedUri != null && (sharedUri.scheme == "content" || sharedUri.scheme == "file") && isOutsideAppData(sharedUri)) {
                        // A non-blank result from copyUriToSandbox is treated as a local file path
                        // and replaces the data uri with a file uri; a blank or null result keeps
                        // the original.
                        val fileUri = SharedFileHelper.copyUriToSandbox(this, sharedUri)
                        if (!fileUri.isNullOrBlank()) {
                            mainIntent.data = Uri.fromFile(File(fileUri))
                        }
                    }
                } else if (intent.action == Intent.ACTION_SEND) {
                    if (uris.isNotEmpty()) {
                        // Only the first accepted uri is copied for a single send, and its file
                        // uri overwrites the stream extra.
                        val fileUri = SharedFileHelper.copyUriToSandbox(this, uris[0])
                        if (!fileUri.isNullOrBlank()) {
                            mainIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(File(fileUri)))
                        }
                    }
                } else if (intent.action == Intent.ACTION_SEND_MULTIPLE) {
                    val cachedUris = ArrayList<Uri>()
                    for (uri in uris) {
                        // A failed copy keeps the original uri, so cachedUris has one entry per
                        // accepted uri in the same order; with no accepted uris an empty list is
                        // stored.
                        val fileUri = SharedFileHelper.copyUriToSandbox(this, uri)
                        if (!fileUri.isNullOrBlank()) {
                            cachedUris.add(Uri.fromFile(File(fileUri)))
                        } else {
                            cachedUris.add(uri)
                        }
                    }
                    mainIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, cachedUris)
                }
            } catch (e: Exception) {
                // A copying error is logged but does not stop forwarding; the intent goes out with
                // whatever changes were applied before the error.
                Log.e(TAG, "Failed to cache uri in ShareActivity", e)
            }

            Log.i(TAG, "Forwarding intent to MainActivity with action: $action")
            startActivity(mainIntent)
        } catch (e: Exception) {
            Log.e(TAG, "Failed to forward intent to MainActivity", e)
        } finally {
            // Runs after a successful start and after any failure, so the activity never stays
            // open behind MainActivity.
            finish()
        }
    }
}
