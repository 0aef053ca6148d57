/*
 * Runs a full-screen capture screen: a tap takes a photo, and outside photo mode a long press
 * records up to sixty seconds of video. The result then goes to a review screen with perspective
 * crop, pen, rotate and undo tools before the file paths are handed back to the caller. Every view
 * is built in code on one FrameLayout, and CameraX binds preview, ImageCapture and, unless mode is
 * "photo", VideoCapture. Entering review unbinds the camera, and every route back to live capture
 * calls bindCameraUseCases again. In continuous mode, confirmed shots collect in capturedFiles,
 * are capped at maxCount, and can be reopened from a three-column grid to be edited or deleted.
 * Exports and thumbnail decodes run on the single-thread cameraExecutor and return to the views
 * through runOnUiThread.
 */
package com.dorsavio.zhixin.plugin

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.drawable.GradientDrawable
import android.media.ExifInterface
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.Gravity
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.FocusMeteringAction
import androidx.camera.core.ImageCapture
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.video.FallbackStrategy
import androidx.camera.video.FileOutputOptions
import androidx.camera.video.Quality
import androidx.camera.video.QualitySelector
import androidx.camera.video.Recorder
import androidx.camera.video.Recording
import androidx.camera.video.VideoCapture
import androidx.camera.video.VideoRecordEvent
import androidx.camera.view.PreviewView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.util.Consumer
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

// ============================================================
//  NativeCameraActivity
//
//  支持两种模式：
//  1. 单次拍摄：轻触拍照、长按录制。
//  2. 连续拍摄模式：maxCount > 1 且非视频模式时启用，右下角常驻「完成」按钮。
//
//  状态：
//    LIVE     → (轻触/长按) → PREVIEW，或 (完成) → FINISH
//    PREVIEW  → (确认/重拍/续拍) → LIVE 或 FINISH
//
//  返回结果：
//    path  为第一张（或唯一）文件路径
//    paths 为全部文件路径（有序）
// ============================================================
class NativeCameraActivity : AppCompatActivity() {

    /**
     * Filled in when the provider future completes. bindCameraUseCases returns early while it is
     * null, and showPreviewMode goes through it to unbind everything.
     */
    private var cameraProvider: ProcessCameraProvider? = null
    /**
     * Replaced on each successful bind. Zoom, tap-to-focus and the torch all go through it and are
     * skipped while it is null.
     */
    private var camera: Camera? = null

    /**
     * Rebuilt on every bind, so takePhoto always uses the instance bound for the current lens.
     */
    private var imageCapture: ImageCapture? = null
    /**
     * Built on every bind even in photo mode, but only bound to the lifecycle when mode is not
     * "photo"; startVideoRecording returns at once while it is null.
     */
    private var videoCapture: VideoCapture<Recorder>? = null

    /**
     * Non-null only from a successful start until stopVideoRecording or the finalize error branch
     * clears it. startVideoRecording checks it to refuse a second recording, and onViewTouch
     * checks it before stopping.
     */
    private var recording: Recording? = null
    /**
     * Cleared on every ACTION_DOWN and set only by longPressRunnable before the recording starts.
     * On release it decides between stopping a recording and taking a photo, and onScaleTouch
     * skips tap-to-focus while it is set.
     */
    private var isLongPressing = false // 判断长按是照片还是视频
    private var isTorchOn = false
    /**
     * Shots requested in continuous mode but not yet turned into files. takePhoto raises it and
     * adds it to capturedFiles.size when checking the maxCount limit and naming the file.
     */
    var pendingShotCount = 0

    /**
     * Bound to the main looper, so progress ticks can touch the views directly.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Reset to 0 at each recording start and advanced by 50 per tick. It counts ticks, not time
     * read from the recorder.
     */
    private var recordDurationMs = 0L
    private val maxRecordDurationMs = 60000L // 60秒
    /**
     * Posted 400 ms after ACTION_DOWN and removed on release. The flag is set before recording
     * starts so that the later ACTION_UP stops the recording instead of taking a photo.
     */
    private val longPressRunnable = Runnable {
        isLongPressing = true
        startVideoRecording()
    }
    /**
     * Ticks every 50 ms on the main handler. For example, at 30000 ms progress is 30000 / 60000 =
     * 0.5, so the ring shows half a circle.
     */
    private val progressUpdateRunnable = object : Runnable {
        override fun run() {
            recordDurationMs += 50
            // The quotient is a float because maxRecordDurationMs is converted before dividing; a
            // Long division would give 0 until the very end.
            val progress = recordDurationMs / maxRecordDurationMs.toFloat()
            progressView.setProgress(progress)
            
            // 更新秒数文本展示
            if (recordDurationMs % 1000 == 0L || recordDurationMs == 50L) {
                val sec = recordDurationMs / 1000
                durationText.text = "🔴 00:%02d".format(sec)
            }
            
            // 60000 ms is reached after 1200 ticks. The runnable stops itself here by not posting
            // again.
            if (recordDurationMs >= maxRecordDurationMs) {
                // 自动完成录制. isLongPressing stays set, so lifting the finger afterwards ends the
                // long press and takes no photo.
                stopVideoRecording()
            } else {
                // Re-posting itself is what keeps the timer running. stopVideoRecording and
                // onDestroy end it with removeCallbacks.
                handler.postDelayed(this, 50)
            }
        }
    }

    // 连续拍摄模式：已确认的照片列表（批量模式下可以有多张）
    private val capturedFiles = mutableListOf<File>()
    // 当前 PREVIEW 操作的文件
    var currentFile: File? = null
    /**
     * Picks the video or photo branch in showPreviewMode. handleConfirm also skips the edit export
     * when this is true.
     */
    var currentIsVideo = false

    // 连续拍摄模式配置
    private var maxCount = 1

    // ── 根布局 ─────────────────────────────────────────────────
    private lateinit var rootLayout: android.widget.FrameLayout

    // ── LIVE 层 ────────────────────────────────────────────────
    private lateinit var previewView: PreviewView
    /**
     * Shown only in live capture outside video mode. showPreviewMode hides it and
     * restoreCameraOverlayAfterPreview brings it back under the same rule.
     */
    private lateinit var guideOverlayView: DocumentGuideOverlayView
    // ── PREVIEW 层 ─────────────────────────────────────────────
    private lateinit var previewImageView: android.widget.ImageView
    private lateinit var previewVideoView: android.widget.VideoView
    /**
     * Shows the photo under review and in batch editing. Callers load an image into it and must
     * release it when leaving review.
     */
    private lateinit var photoEditorView: PhotoEditorView
    private lateinit var editToolbarLayout: android.widget.LinearLayout
    private lateinit var colorBarLayout: android.widget.LinearLayout
    /**
     * Background colour marks whether the edit toolbar is expanded; updateEditToolbarVisuals
     * repaints it.
     */
    private lateinit var editToggleButton: android.widget.TextView
    /**
     * Kept as fields, unlike the rotate and full-image buttons, so their backgrounds can be
     * highlighted for the active edit mode.
     */
    private lateinit var cropModeBtn: android.widget.TextView
    private lateinit var penModeBtn: android.widget.TextView

    // ── 公共控件 ───────────────────────────────────────────────
    private lateinit var durationText: android.widget.TextView
    /**
     * Drawn around the capture button during recording. It gets its progress from the tick
     * runnable and is hidden again by stopVideoRecording and showPreviewMode.
     */
    private lateinit var progressView: CircularProgressView
    /**
     * One view serves every state. It is hidden rather than removed, and onViewTouch and
     * onScaleTouch ignore touches while it is not visible.
     */
    private lateinit var captureButton: View
    private lateinit var switchButton: SwitchCameraView
    private lateinit var torchButton: TextView
    private lateinit var closeText: TextView
    private lateinit var topStatusPill: TextView
    private lateinit var hintText: TextView
    /**
     * Reused with two labels: 重拍 for a new shot and 返回 while one batch photo is edited.
     * handleRetake reads editingBatchIndex to tell which case applies.
     */
    private lateinit var retakeButton: View
    private lateinit var confirmButton: View
    private lateinit var continueCaptureButton: TextView
    /**
     * Only triggerCaptureFlash shows it, and only briefly.
     */
    private lateinit var flashOverlayView: View

    // 批量模式：仅连续拍摄模式使用
    private lateinit var batchTrayLayout: android.widget.FrameLayout  // 左下角缩略图
    /**
     * Shows the newest entry of capturedFiles after the background decode; updateContinuousUi
     * clears it when the batch is empty.
     */
    private lateinit var batchThumbImageView: android.widget.ImageView
    private lateinit var batchCountBadge: android.widget.TextView
    /**
     * Visible only in continuous mode, and only outside review and the gallery. It turns green
     * once at least one shot is saved.
     */
    private lateinit var batchDoneButton: android.widget.TextView      // 完成按钮
    /**
     * Covers the whole screen and is emptied and refilled by renderBatchGalleryGrid each time it
     * opens.
     */
    private lateinit var batchGalleryOverlay: android.widget.LinearLayout  // 连拍图库面板
    private lateinit var batchGalleryTitle: android.widget.TextView
    private lateinit var batchGalleryDoneBtn: android.widget.TextView

    // 已拍摄 Grid
    private var editingBatchIndex = -1  // > -1 表示正在编辑左侧连拍单图
    /**
     * Holds one horizontal row per three tiles. It is cleared and rebuilt on each render, so tile
     * indexes always match capturedFiles.
     */
    private lateinit var batchGridContainer: android.widget.LinearLayout   // 连拍图库 Grid 容器

    // 操作状态
    private var lensFacing = 1
    /**
     * A single thread, so exports and thumbnail decodes run one at a time in the order they are
     * submitted.
     */
    lateinit var cameraExecutor: ExecutorService
    /**
     * Set while a confirm or continue action is in progress, so repeated taps return early. Reset
     * by the paths that return to live capture or leave batch editing.
     */
    private var isConfirming = false   // 防止重复点击确认
    /**
     * Must be updated before switchPhotoEditMode is called, because updateEditToolbarVisuals reads
     * it to colour the edit button.
     */
    private var isEditToolbarExpanded = false
    /**
     * Fixed in onCreate. It decides the batch UI, the limit check in takePhoto and whether
     * confirming returns one path or the whole batch.
     */
    var isContinuousMode = false

    // ────────────────────────────────────────────────────────────
    @SuppressLint("ClickableViewAccessibility")
    override fun onCreate(savedInstanceState: Bundle?) {
        // The action bar is hidden so the preview and the overlays can use the full screen.
        super.onCreate(savedInstanceState)
        supportActionBar?.hide()

        // "photo" binds no video and asks no microphone permission, "video" hides the guide and
        // rules out continuous mode, and any other value, "all" by default, allows both.
        cameraMode = intent.getStringExtra("mode") ?: "all"
        // Clamped to 1..50. For example, 0 becomes 1 and 99 becomes 50, so continuous mode also
        // needs a request above 1.
        maxCount = intent.getIntExtra("maxCount", 1).coerceIn(1, 50)
        // 连续拍摄模式仅当 maxCount > 1 且非视频模式时生效（单次拍摄不需要批量 UI）
        isContinuousMode = intent.getBooleanExtra("continuous", false) && maxCount > 1 && cameraMode != "video"

        // Children are stacked in the order they are added, so later views draw above earlier
        // ones. The gallery overlay is added last and covers everything.
        rootLayout = android.widget.FrameLayout(this).apply {
            setBackgroundColor(Color.BLACK)
            layoutParams = ViewGroup.LayoutParams(-1, -1)
        }

        // 相机预览
        previewView = PreviewView(this).apply {
            layoutParams = android.widget.FrameLayout.LayoutParams(-1, -1)
        }
        rootLayout.addView(previewView)

        // 文档拍摄引导边框（视频模式下隐藏）
        guideOverlayView = DocumentGuideOverlayView(this).apply {
            layoutParams = android.widget.FrameLayout.LayoutParams(-1, -1)
            // Uses the same rule as restoreCameraOverlayAfterPreview, so the guide looks the same
            // after returning from review.
            visibility = if (cameraMode == "video") View.GONE else View.VISIBLE
        }
        rootLayout.addView(guideOverlayView)

        // 全屏白闪覆盖层
        flashOverlayView = View(this).apply {
            setBackgroundColor(Color.WHITE)
            // Starts transparent and gone, so it never blocks the preview until a flash is
            // triggered.
            alpha = 0f
            visibility = View.GONE
            layoutParams = android.widget.FrameLayout.LayoutParams(-1, -1)
        }
        rootLayout.addView(flashOverlayView)

        // 照片预览
        previewImageView = android.widget.ImageView(this).apply {
            layoutParams = android.widget.FrameLayout.LayoutParams(-1, -1)
            // The photo editor, added next, draws above this view, and showPreviewMode keeps this
            // one hidden for photos.
            scaleType = android.widget.ImageView.ScaleType.CENTER_CROP
            visibility = View.GONE
        }
        rootLayout.addView(previewImageView)
        
        // 照片编辑器 (支持裁剪和画笔)
        photoEditorView = PhotoEditorView(this).apply {
            layoutParams = android.widget.FrameLayout.LayoutParams(-1, -1)
            setBackgroundColor(Color.BLACK)
            visibility = View.GONE
        }
        rootLayout.addView(photoEditorView)

        // 视频预览
        previewVideoView = android.widget.VideoView(this).apply {
            layoutParams = android.widget.FrameLayout.LayoutParams(-1, -1).apply {
                gravity = Gravity.CENTER
            }
            visibility = View.GONE
            setOnPreparedListener(MediaPreparedListener())
        }
        rootLayout.addView(previewVideoView)

        // 关闭按钮
        closeText = TextView(this).apply {
            // The large padding enlarges the touch area and pushes the glyph below the status bar.
            text = "✕"; setTextColor(Color.WHITE); textSize = 24f; setPadding(40, 80, 40, 40)
            layoutParams = android.widget.FrameLayout.LayoutParams(-2, -2).apply {
                gravity = Gravity.TOP or Gravity.START
            }
            setOnClickListener(CameraClickListener(this@NativeCameraActivity, 5))
        }
        rootLayout.addView(closeText)

        // 连拍模式状态胶囊（顶部居中）
        topStatusPill = TextView(this).apply {
            // Starts at 0 and is rewritten by updateContinuousUi after each change to the batch.
            text = "连拍模式 · 已拍 0/$maxCount 张"
            setTextColor(Color.WHITE); textSize = 13f
            setPadding(32, 14, 32, 14)
            background = GradientDrawable().apply {
                shape = GradientDrawable.RECTANGLE
                cornerRadius = 999f
                setColor(Color.parseColor("#88000000"))
                setStroke(2, Color.parseColor("#44ffffff"))
            }
            visibility = if (isContinuousMode) View.VISIBLE else View.GONE
            layoutParams = android.widget.FrameLayout.LayoutParams(-2, -2).apply {
                gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
                setMargins(0, 88, 0, 0)
            }
        }
        rootLayout.addView(topStatusPill)

        torchButton = TextView(this).apply {
            text = "补光关"
            setTextColor(Color.WHITE); textSize = 13f; gravity = Gravity.CENTER
            setPadding(24, 14, 24, 14)
            background = GradientDrawable().apply {
                shape = GradientDrawable.RECTANGLE
                cornerRadius = 999f
                setColor(Color.parseColor("#66000000"))
                setStroke(2, Color.parseColor("#44ffffff"))
            }
            layoutParams = android.widget.FrameLayout.LayoutParams(-2, -2).apply {
                gravity = Gravity.TOP or Gravity.END
                // In continuous mode the switch button takes the top-right corner, 104 px wide at
                // a 40 px margin, so a 168 px right margin keeps the torch button to its left.
                setMargins(0, 84, if (isContinuousMode) 168 else 40, 0)
            }
            setOnClickListener(CameraClickListener(this@NativeCameraActivity, 0))
        }
        rootLayout.addView(torchButton)

        // 切换摄像头按钮（非连拍时在右下角，连拍模式在右上角）
        switchButton = SwitchCameraView(this).apply {
            // The button is smaller and sits top-right in continuous mode, where the batch done
            // button needs the bottom-right corner.
            val sizePx = if (isContinuousMode) 104 else 140
            val marginBottom = if (isContinuousMode) 76 else 180
            
            layoutParams = android.widget.FrameLayout.LayoutParams(sizePx, sizePx).apply {
                if (isContinuousMode) {
                    gravity = Gravity.TOP or Gravity.END
                    setMargins(0, 76, 40, 0)
                } else {
                    gravity = Gravity.BOTTOM or Gravity.END
                    setMargins(0, 0, 150, marginBottom)
                }
            }
            setOnClickListener(CameraClickListener(this@NativeCameraActivity, 1))
        }
        rootLayout.addView(switchButton)

        // 录制时间
        durationText = TextView(this).apply {
            text = "🔴 00:00"; setTextColor(Color.WHITE); textSize = 18f; visibility = View.GONE
            layoutParams = android.widget.FrameLayout.LayoutParams(-2, -2).apply {
                gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
                setMargins(0, 100, 0, 0)
            }
        }
        rootLayout.addView(durationText)

        // 提示文字
        hintText = TextView(this).apply {
            // The hint changes with the mode; updateContinuousUi and
            // restoreCameraOverlayAfterPreview later rewrite it with the same kinds of wording.
            text = when {
                isContinuousMode && cameraMode == "photo" -> "连续点击拍照，点击左下角可查看/编辑"
                isContinuousMode -> "轻触连拍，长按摄像"
                cameraMode == "photo" -> "轻触快门拍照"
                else -> "轻触拍照，长按摄像"
            }
            setTextColor(Color.WHITE); textSize = 14f
            layoutParams = android.widget.FrameLayout.LayoutParams(-2, -2).apply {
                gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
                setMargins(40, 0, 40, 420)
            }
        }
        rootLayout.addView(hintText)

        // 录制进度环
        progressView = CircularProgressView(this).apply {
            // The ring is 260 px with a 120 px bottom margin, so its centre is 250 px up. The 200
            // px capture button with a 150 px margin also centres at 250 px, so the ring surrounds
            // it with 30 px on each side.
            layoutParams = android.widget.FrameLayout.LayoutParams(260, 260).apply {
                gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
                setMargins(0, 0, 0, 120)
            }
            visibility = View.GONE
        }
        rootLayout.addView(progressView)

        // ── 拍摄按钮（统一使用同一个引用，拍完不销毁） ──────
        val greenBg = GradientDrawable().apply { shape = GradientDrawable.OVAL; setColor(Color.WHITE) }
        // The background is a white oval. startVideoRecording swaps in a red one and
        // stopVideoRecording puts back a white one.
        captureButton = View(this).apply {
            val sizePx = 200
            layoutParams = android.widget.FrameLayout.LayoutParams(sizePx, sizePx).apply {
                gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
                setMargins(0, 0, 0, 150)
            }
            background = greenBg
            // A touch listener rather than a click listener, because the press length decides
            // between a photo and a recording.
            setOnTouchListener(CameraTouchListener(this@NativeCameraActivity, this, 0))
        }
        rootLayout.addView(captureButton)

        // ── 重拍按钮（PREVIEW 态，左下角） ─────────────────────
        retakeButton = TextView(this).apply {
            text = "重拍"
            setTextColor(Color.WHITE); textSize = 14f; gravity = Gravity.CENTER
            layoutParams = android.widget.FrameLayout.LayoutParams(136, 136).apply {
                gravity = Gravity.BOTTOM or Gravity.START
                setMargins(48, 0, 0, 148)
            }
            background = GradientDrawable().apply {
                shape = GradientDrawable.OVAL
                setColor(Color.parseColor("#66000000"))
            }
            visibility = View.GONE
            // Goes through the same handler whether it reads 重拍 or 返回; editingBatchIndex picks the
            // behaviour.
            setOnClickListener(CameraClickListener(this@NativeCameraActivity, 14))
        }
        rootLayout.addView(retakeButton)

        // ── 编辑面板展开按钮（PREVIEW 态，中间下方） ───────────
        editToggleButton = TextView(this).apply {
            text = "编辑"
            setTextColor(Color.WHITE); textSize = 14f; gravity = Gravity.CENTER
            layoutParams = android.widget.FrameLayout.LayoutParams(136, 136).apply {
                gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
                setMargins(0, 0, 0, 148)
            }
            background = GradientDrawable().apply {
                shape = GradientDrawable.OVAL
                setColor(Color.parseColor("#66000000"))
            }
            visibility = View.GONE
            setOnClickListener(CameraClickListener(this@NativeCameraActivity, 12))
        }
        rootLayout.addView(editToggleButton)

        continueCaptureButton = TextView(this).apply {
            text = "+续拍"
            setTextColor(Color.WHITE); textSize = 13f; gravity = Gravity.CENTER
            layoutParams = android.widget.FrameLayout.LayoutParams(152, 136).apply {
                gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
                // Centred with a 110 px left margin. showPreviewMode gives the edit button a
                // matching 110 px right margin so the two stand apart around the centre.
                setMargins(110, 0, 0, 148)
            }
            background = GradientDrawable().apply {
                shape = GradientDrawable.RECTANGLE
                cornerRadius = 999f
                setColor(Color.parseColor("#44FFFFFF"))
            }
            visibility = View.GONE
            setOnClickListener(CameraClickListener(this@NativeCameraActivity, 6))
        }
        rootLayout.addView(continueCaptureButton)

        // ── 确认按钮（PREVIEW 态，右下角，绿色） ───────────────
        confirmButton = TextView(this).apply {
            text = "✓"
            setTextColor(Color.WHITE); textSize = 24f; gravity = Gravity.CENTER
            layoutParams = android.widget.FrameLayout.LayoutParams(164, 136).apply {
                gravity = Gravity.BOTTOM or Gravity.END
                setMargins(0, 0, 48, 148)
            }
            background = GradientDrawable().apply {
                shape = GradientDrawable.RECTANGLE
                cornerRadius = 999f
                setColor(Color.parseColor("#13987f"))
            }
            visibility = View.GONE
            // The label changes to 完成(n) in continuous review and back to ✓ elsewhere.
            setOnClickListener(CameraClickListener(this@NativeCameraActivity, 13))
        }
        rootLayout.addView(confirmButton)

        // ── 编辑工具条（PREVIEW 态） ─────────────────────
        editToolbarLayout = android.widget.LinearLayout(this).apply {
            orientation = android.widget.LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
            setPadding(24, 16, 24, 16)
            layoutParams = android.widget.FrameLayout.LayoutParams(-2, -2).apply {
                gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
                // The buttons end 148 + 136 = 284 px above the bottom, so a 324 px margin places
                // the toolbar just above that row.
                setMargins(0, 0, 0, 324) // 高度直接紧贴于按钮上方
            }
            background = GradientDrawable().apply {
                shape = GradientDrawable.RECTANGLE
                cornerRadius = 36f
                setColor(Color.parseColor("#CC18181B"))
            }
            visibility = View.GONE
        }
        
        // 画笔配色条容器 (默认隐藏)
        colorBarLayout = android.widget.LinearLayout(this).apply {
            orientation = android.widget.LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER_VERTICAL
            setPadding(0, 0, 0, 14) // 置于按钮行上方
            visibility = View.GONE
        }
        
        // Parsed again on every tap, so the list must hold valid colour strings.
        val penColors = listOf("#EF4444", "#F59E0B", "#10B981", "#3B82F6", "#FFFFFF")
        val colorViews = mutableListOf<android.view.View>()
        penColors.forEachIndexed { index, colorStr ->
            val cView = android.view.View(this).apply {
                layoutParams = android.widget.LinearLayout.LayoutParams(48, 48).apply {
                    setMargins(10, 0, 10, 0)
                }
                background = GradientDrawable().apply {
                    shape = GradientDrawable.OVAL
                    setColor(Color.parseColor(colorStr))
                    // The first swatch starts with the thick green ring, so it is the one shown as
                    // selected before any tap.
                    setStroke(if (index == 0) 5 else 2, if (index == 0) Color.parseColor("#13987F") else Color.WHITE)
                }
                // Sets the pen colour, then restrokes every swatch so that only the tapped index
                // keeps the thick ring.
                setOnClickListener {
                    photoEditorView.setPenColor(Color.parseColor(colorStr))
                    colorViews.forEachIndexed { i, v ->
                        (v.background as? GradientDrawable)?.setStroke(
                            if (i == index) 5 else 2, 
                            if (i == index) Color.parseColor("#13987F") else Color.WHITE
                        )
                    }
                }
            }
            // The click lambdas read colorViews, which is filled in this loop before any tap can
            // happen.
            colorViews.add(cView)
            colorBarLayout.addView(cView)
        }

        val undoBtn = TextView(this).apply {
            text = "撤回"; setTextColor(Color.WHITE); textSize = 13f
            setPadding(24, 12, 24, 12)
            layoutParams = android.widget.LinearLayout.LayoutParams(-2, -2).apply {
                setMargins(8, 0, 8, 0)
            }
            background = GradientDrawable().apply {
                shape = GradientDrawable.RECTANGLE
                cornerRadius = 999f
                setColor(Color.parseColor("#26FFFFFF"))
            }
            // Goes to onTimerClicked, which shows a toast when undo returns false.
            setOnClickListener(CameraClickListener(this@NativeCameraActivity, 3))
        }

        // 编辑栏操作按钮行
        val btnRow1 = android.widget.LinearLayout(this).apply {
            orientation = android.widget.LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER_VERTICAL
        }
        
        // A local helper, so all toolbar buttons share one pill style; each caller adds its own
        // listener.
        fun createToolBtn(text: String): android.widget.TextView {
            return android.widget.TextView(this).apply {
                this.text = text; setTextColor(Color.WHITE); textSize = 13f
                setPadding(22, 12, 22, 12)
                layoutParams = android.widget.LinearLayout.LayoutParams(-2, -2).apply {
                    setMargins(6, 0, 6, 0)
                }
                background = GradientDrawable().apply {
                    shape = GradientDrawable.RECTANGLE
                    cornerRadius = 999f
                    setColor(Color.parseColor("#26FFFFFF"))
                }
            }
        }

        cropModeBtn = createToolBtn("透视裁剪").apply { setOnClickListener(CameraClickListener(this@NativeCameraActivity, 8)) }
        penModeBtn = createToolBtn("画笔").apply { setOnClickListener(CameraClickListener(this@NativeCameraActivity, 11)) }
        
        btnRow1.addView(cropModeBtn)
        btnRow1.addView(penModeBtn)
        btnRow1.addView(createToolBtn("旋转").apply { setOnClickListener(CameraClickListener(this@NativeCameraActivity, 10)) })
        btnRow1.addView(createToolBtn("全图").apply { setOnClickListener(CameraClickListener(this@NativeCameraActivity, 4)) })
        btnRow1.addView(undoBtn)
        
        // The colour bar goes in first, so in pen mode it appears above the tool buttons.
        // updateEditToolbarVisuals toggles it.
        editToolbarLayout.addView(colorBarLayout)
        editToolbarLayout.addView(btnRow1)
        rootLayout.addView(editToolbarLayout)

        // 连拍缩略图托盘（底部左侧）
        batchTrayLayout = android.widget.FrameLayout(this).apply {
            layoutParams = android.widget.FrameLayout.LayoutParams(170, 170).apply {
                gravity = Gravity.BOTTOM or Gravity.START
                setMargins(60, 0, 0, 165)
            }
            // Stays hidden until updateContinuousUi sees a non-empty batch.
            visibility = View.GONE  // 拍照后显示
            setOnClickListener(CameraClickListener(this@NativeCameraActivity, 7))
        }
        val batchThumb = android.widget.ImageView(this).apply {
            layoutParams = android.widget.FrameLayout.LayoutParams(-1, -1)
            scaleType = android.widget.ImageView.ScaleType.CENTER_CROP
            background = GradientDrawable().apply {
                shape = GradientDrawable.RECTANGLE; cornerRadius = 18f
                setColor(Color.parseColor("#33ffffff"))
                setStroke(3, Color.WHITE)
            }
            // Clips the thumbnail to the rounded background outline, so the image corners match
            // the frame.
            clipToOutline = true
        }
        batchTrayLayout.addView(batchThumb)
        batchThumbImageView = batchThumb

        batchCountBadge = TextView(this).apply {
            text = "0"; setTextColor(Color.WHITE); textSize = 12f; gravity = Gravity.CENTER
            setPadding(16, 4, 16, 4)
            background = GradientDrawable().apply {
                shape = GradientDrawable.RECTANGLE; cornerRadius = 999f
                setColor(Color.parseColor("#13987f"))
            }
            layoutParams = android.widget.FrameLayout.LayoutParams(-2, -2).apply {
                gravity = Gravity.TOP or Gravity.END
                setMargins(0, 6, 6, 0)
            }
        }
        batchTrayLayout.addView(batchCountBadge)

        // 点击提示文字
        val hintOverlay = TextView(this).apply {
            // Spans the tray width at its bottom edge, under the count badge, which sits
            // top-right.
            text = "查看/编辑"; setTextColor(Color.WHITE); textSize = 10f; gravity = Gravity.CENTER
            setBackgroundColor(Color.parseColor("#99000000"))
            layoutParams = android.widget.FrameLayout.LayoutParams(-1, -2).apply {
                gravity = Gravity.BOTTOM
            }
        }
        batchTrayLayout.addView(hintOverlay)
        rootLayout.addView(batchTrayLayout)

        // 完成按钮（右下角，仅在连拍时显示）
        batchDoneButton = TextView(this).apply {
            text = "完成 (0)"
            setTextColor(Color.WHITE); textSize = 16f
            gravity = Gravity.CENTER
            setPadding(36, 22, 36, 22)
            background = GradientDrawable().apply {
                shape = GradientDrawable.RECTANGLE; cornerRadius = 999f
                // The count and the colour are kept in step with capturedFiles by
                // updateContinuousUi.
                setColor(Color.parseColor("#555555"))   // 默认灰色，拍照后变绿
            }
            layoutParams = android.widget.FrameLayout.LayoutParams(-2, -2).apply {
                gravity = Gravity.BOTTOM or Gravity.END
                setMargins(0, 0, 56, 185)
            }
            visibility = if (isContinuousMode) View.VISIBLE else View.GONE
            setOnClickListener(CameraClickListener(this@NativeCameraActivity, 9))
        }
        rootLayout.addView(batchDoneButton)

        // ── 连拍图库面板（Grid View） ─────────────────────────
        batchGalleryOverlay = android.widget.LinearLayout(this).apply {
            orientation = android.widget.LinearLayout.VERTICAL
            setBackgroundColor(Color.parseColor("#111214"))
            layoutParams = android.widget.FrameLayout.LayoutParams(-1, -1)
            visibility = View.GONE
            // Being clickable lets the overlay take the touches, so taps on empty parts of the
            // gallery do not reach the capture controls underneath.
            isClickable = true
            isFocusable = true
        }

        // 顶部标题栏
        val topBar = android.widget.FrameLayout(this).apply {
            setBackgroundColor(Color.parseColor("#18181B"))
            // The 96 px top padding keeps the title bar clear of the status bar.
            setPadding(32, 96, 32, 28)
            layoutParams = android.widget.LinearLayout.LayoutParams(-1, -2)
        }
        
        val backBtn = TextView(this).apply {
            text = "← 继续拍"; setTextColor(Color.WHITE); textSize = 14f
            setPadding(24, 14, 24, 14)
            background = GradientDrawable().apply {
                shape = GradientDrawable.RECTANGLE; cornerRadius = 999f
                setColor(Color.parseColor("#26FFFFFF"))
            }
            layoutParams = android.widget.FrameLayout.LayoutParams(-2, -2).apply { gravity = Gravity.START or Gravity.CENTER_VERTICAL }
            // Closes the gallery, which also refreshes the tray thumbnail.
            setOnClickListener(CameraClickListener(this@NativeCameraActivity, 15))
        }
        topBar.addView(backBtn)

        batchGalleryTitle = TextView(this).apply {
            text = "已拍 0 张"; setTextColor(Color.WHITE); textSize = 16f; gravity = Gravity.CENTER
            layoutParams = android.widget.FrameLayout.LayoutParams(-2, -2).apply { gravity = Gravity.CENTER }
        }
        topBar.addView(batchGalleryTitle)

        batchGalleryDoneBtn = TextView(this).apply {
            text = "完成 (0)"
            setTextColor(Color.WHITE); textSize = 14f
            setPadding(28, 14, 28, 14)
            background = GradientDrawable().apply {
                shape = GradientDrawable.RECTANGLE; cornerRadius = 999f
                setColor(Color.parseColor("#13987F"))
            }
            layoutParams = android.widget.FrameLayout.LayoutParams(-2, -2).apply { gravity = Gravity.END or Gravity.CENTER_VERTICAL }
            // Finishes the batch with every file that still exists.
            setOnClickListener(CameraClickListener(this@NativeCameraActivity, 2))
        }
        topBar.addView(batchGalleryDoneBtn)
        batchGalleryOverlay.addView(topBar)

        // 网格体（放入 ScrollView）
        val scrollView = android.widget.ScrollView(this).apply {
            // A height of 0 with weight 1 gives the scroll area all the space left under the title
            // bar.
            layoutParams = android.widget.LinearLayout.LayoutParams(-1, 0, 1f)
            setPadding(20, 20, 20, 32)
        }
        val gridContainer = android.widget.LinearLayout(this).apply {
            orientation = android.widget.LinearLayout.VERTICAL
            layoutParams = android.widget.FrameLayout.LayoutParams(-1, -2)
        }
        batchGridContainer = gridContainer
        scrollView.addView(gridContainer)
        batchGalleryOverlay.addView(scrollView)

        rootLayout.addView(batchGalleryOverlay)

        setContentView(rootLayout)

        // Without the needed permissions the camera starts only after onRequestPermissionsResult
        // confirms the grant.
        if (allPermissionsGranted()) startCamera()
        else ActivityCompat.requestPermissions(this, requiredPermissions(), REQUEST_CODE_PERMISSIONS)

        // Created after the camera start is requested. The provider listener runs later on the
        // main executor, and none of the binding code uses this executor.
        cameraExecutor = Executors.newSingleThreadExecutor()
        // Runs after setContentView because it installs a touch listener on the preview view built
        // above.
        setupZoomAndFocus()
    }

    // ── 手势配置：双指缩放、轻触对焦 ──────────────────────────────────────
    @SuppressLint("ClickableViewAccessibility")
    private fun setupZoomAndFocus() {
        // Scales the current zoom by the gesture's step factor on each callback, so zoom follows a
        // pinch continuously. It returns false, and does nothing, while there is no camera or zoom
        // state.
        val scaleGestureDetector = ScaleGestureDetector(this, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
            override fun onScale(detector: ScaleGestureDetector): Boolean {
                val cam = camera ?: return false
                val control = cam.cameraControl ?: return false
                val zoomState = cam.cameraInfo?.zoomState?.value ?: return false
                // For example, a step factor of 1.1 at zoom 2.0 asks for 2.2, and a factor of 0.9
                // asks for 1.8.
                control.setZoomRatio(detector.scaleFactor * zoomState.zoomRatio)
                return true
            }
        })
        // This listener also handles tap-to-focus; see onScaleTouch.
        previewView.setOnTouchListener(CameraTouchListener(this, scaleGestureDetector, 1))
    }

    // ── 相机绑定 ──────────────────────────────────────────
    private fun startCamera() {
        // getInstance is asynchronous; the provider is read on the main executor once ready, then
        // the use cases are bound.
        val future = ProcessCameraProvider.getInstance(this)
        future.addListener({
            cameraProvider = future.get()
            bindCameraUseCases()
        }, ContextCompat.getMainExecutor(this))
    }

    /**
     * Builds fresh preview, photo and video use cases and binds them to this activity's lifecycle
     * for the current lensFacing. It is called on start, on lens switch, and when returning from
     * review.
     */
    private fun bindCameraUseCases() {
        val cameraProvider = cameraProvider ?: return
        val preview = Preview.Builder().build()
        preview.setSurfaceProvider(previewView.surfaceProvider)

        // Minimize-latency mode favours a fast shutter over image quality, which suits rapid shots
        // in continuous mode.
        imageCapture = ImageCapture.Builder().setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY).build()

        val lowQualities = listOf(Quality.FHD, Quality.HD, Quality.SD)

        // Tries FHD, then HD, then SD. If none is supported, the fallback takes the closest
        // quality below HD, or failing that the closest above it.
        val strategicFallback = QualitySelector.fromOrderedList(lowQualities, FallbackStrategy.lowerQualityOrHigherThan(Quality.HD))
        videoCapture = VideoCapture.withOutput(Recorder.Builder().setQualitySelector(strategicFallback).build())

        // lensFacing holds CameraSelector constants: 1 is LENS_FACING_BACK, the default, and 0 is
        // LENS_FACING_FRONT.
        val cameraSelectorSet = CameraSelector.Builder().requireLensFacing(lensFacing).build()

        try {
            // Unbinding first releases use cases from the previous lens or session, since CameraX
            // refuses to bind overlapping ones.
            cameraProvider.unbindAll()
            // Photo mode leaves VideoCapture unbound, matching the permission set that asks for no
            // microphone.
            camera = if (cameraMode == "photo")
                cameraProvider.bindToLifecycle(this, cameraSelectorSet, preview, imageCapture)
            else cameraProvider.bindToLifecycle(this, cameraSelectorSet, preview, imageCapture, videoCapture)
            
            // 切换摄像头后同步补光灯的状态
            if (isTorchOn && camera?.cameraInfo?.hasFlashUnit() == true) {
                camera?.cameraControl?.enableTorch(true)
            }
        } catch (exc: Exception) {
            // Binding failures are only logged; the preview then stays black and no camera
            // controls respond.
            Log.e(TAG, "Use case binding failed", exc)
        }
    }

    // ── 补光 / 拍照 ──────────────────────────────────────────────
    private fun toggleTorch() {
        // Does nothing until a camera is bound.
        val cam = camera ?: return
        val hasFlash = cam.cameraInfo.hasFlashUnit()
        // A camera without a flash unit leaves isTorchOn unchanged, so the label keeps reading
        // 补光关.
        if (!hasFlash) {
            Toast.makeText(this, "当前摄像头不支持补光灯", Toast.LENGTH_SHORT).show()
            return
        }
        // The flag is kept here because binding a new camera does not keep the torch on;
        // bindCameraUseCases reads it to turn the torch back on.
        isTorchOn = !isTorchOn
        cam.cameraControl.enableTorch(isTorchOn)
        torchButton.text = if (isTorchOn) "补光开" else "补光关"
        (torchButton.background as? GradientDrawable)?.setColor(
            Color.parseColor(if (isTorchOn) "#cc13987f" else "#66000000")
        )
    }

    /**
     * Writes the photo to a new file in cacheDir. The result arrives on the main executor through
     * TakePhotoCallback, which gets the target file.
     */
    private fun takePhoto() {
        val imgCapture = imageCapture ?: return
        
        // Shots still in flight count toward the limit. For example, with maxCount 5, three saved
        // and two pending, a sixth tap is refused.
        if (isContinuousMode && capturedFiles.size + pendingShotCount >= maxCount) {
            Toast.makeText(this, "已达本次连拍上限 ($maxCount 张)，请点击右下角「完成」", Toast.LENGTH_SHORT).show()
            return
        }

        if (isContinuousMode) {
            // Raised before the capture starts, so a quick second tap already sees this shot in
            // the limit check.
            pendingShotCount++
        }

        // A millisecond timestamp plus a sequence number keeps names apart during rapid shots. In
        // continuous mode the first shot ends in _1, because the counter was raised above.
        val photoFile = File(cacheDir, SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-SSS", Locale.US)
            .format(System.currentTimeMillis()) + "_${capturedFiles.size + pendingShotCount}.jpg")
        // The callback runs on the main thread, so it can update the views directly.
        imgCapture.takePicture(
            ImageCapture.OutputFileOptions.Builder(photoFile).build(),
            ContextCompat.getMainExecutor(this),
            TakePhotoCallback(this, photoFile)
        )
    }

    // ── 录像 ──────────────────────────────────────────────
    @SuppressLint("MissingPermission")
    private fun startVideoRecording() {
        // Returns without effect in photo mode, where no VideoCapture has been built yet, and
        // before the first bind.
        val videoCapture = videoCapture ?: return
        // Guards against a second long-press runnable starting a recording on top of the current
        // one.
        if (recording != null) return

        // Unlike photos, video file names carry no sequence suffix; only one recording can run at
        // a time.
        val videoFile = File(cacheDir, SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-SSS", Locale.US)
            .format(System.currentTimeMillis()) + ".mp4")
        val outputOptions = FileOutputOptions.Builder(videoFile).build()

        // 录制时隐藏提示，显示时长与进度环
        hintText.visibility = View.GONE
        durationText.visibility = View.VISIBLE
        progressView.visibility = View.VISIBLE
        progressView.setProgress(0f)
        // Cleared before the first tick, so each recording's ring and timer start from zero.
        recordDurationMs = 0L
        captureButton.background = GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setColor(Color.parseColor("#ff4d4f"))
        }
        // Posted with no delay, so the first tick already shows 50 ms and 00:00.
        handler.post(progressUpdateRunnable)

        // 开启带音频的录制
        val recorder = videoCapture.output
        val executor = ContextCompat.getMainExecutor(this)
        // Only the Finalize event is handled. Start and status events are ignored, because the UI
        // timer runs from the tick runnable.
        val onEvent = Consumer<VideoRecordEvent> { event ->
            if (event is VideoRecordEvent.Finalize) {
                // Only a finalize without error is a usable file. Any other code, including a
                // recording too short to hold data, drops it and goes back to the live camera
                // through handleRetake.
                if (event.error != VideoRecordEvent.Finalize.ERROR_NONE) {
                    recording?.close()
                    recording = null
                    Log.e(TAG, "Video capture ends with error: ${event.error}")
                    Toast.makeText(this, "录制失败或时间太短", Toast.LENGTH_SHORT).show()
                    handleRetake()
                } else {
                    // 正常结束录制，转到预览
                    currentFile = videoFile
                    currentIsVideo = true
                    showPreviewMode()
                }
            }
        }

        // withAudioEnabled throws SecurityException without RECORD_AUDIO rather than recording
        // without sound. Photo mode never asks for that permission and never reaches this.
        recording = recorder.prepareRecording(this, outputOptions).withAudioEnabled().start(executor, onEvent)
    }

    /**
     * Stops the ticks first so the ring stops moving. Closing the recording only asks it to stop;
     * the Finalize event then opens the preview or the retake.
     */
    private fun stopVideoRecording() {
        handler.removeCallbacks(progressUpdateRunnable)
        // Nulled here, so the finalize error branch's close is then a no-op and a new recording
        // can start.
        recording?.close(); recording = null
        captureButton.background = GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setColor(Color.WHITE)
        }
        progressView.visibility = View.GONE
        durationText.visibility = View.GONE
        hintText.visibility = View.VISIBLE
    }

    // ── 切入 PREVIEW 模式 ─────────────────────────────────

    fun showPreviewMode() {
        // runOnUiThread runs at once when called on the main thread and posts otherwise, so any
        // thread may call this. Unbinding the camera frees it while the user reviews.
        runOnUiThread {
            cameraProvider?.unbindAll()
            // Each review starts unlocked and with the toolbar flag cleared, whatever the previous
            // review left.
            isConfirming = false
            isEditToolbarExpanded = false

            guideOverlayView.visibility = View.GONE
            torchButton.visibility = View.GONE
            captureButton.visibility = View.GONE
            hintText.visibility = View.GONE
            switchButton.visibility = View.GONE
            durationText.visibility = View.GONE
            progressView.visibility = View.GONE
            batchTrayLayout.visibility = View.GONE
            batchDoneButton.visibility = View.GONE
            topStatusPill.visibility = View.GONE
            retakeButton.visibility = View.VISIBLE
            confirmButton.visibility = View.VISIBLE

            // If the file is missing, neither branch runs, and only the retake and confirm buttons
            // appear over a blank area.
            if (currentIsVideo && currentFile?.exists() == true) {
                photoEditorView.visibility = View.GONE
                editToggleButton.visibility = View.GONE
                continueCaptureButton.visibility = View.GONE
                editToolbarLayout.visibility = View.GONE
                (confirmButton as? android.widget.TextView)?.apply { text = "✓"; textSize = 24f }
                previewVideoView.visibility = View.VISIBLE
                // Playback loops only if the prepared listener turns looping on, as
                // onVideoPrepared does for its player.
                previewVideoView.setVideoPath(currentFile!!.absolutePath)
                previewVideoView.start()
            } else if (!currentIsVideo && currentFile?.exists() == true) {
                previewImageView.visibility = View.GONE
                photoEditorView.visibility = View.VISIBLE
                // The photo opens directly in the editor with the toolbar expanded in crop mode.
                // The flag is set before switchPhotoEditMode so the edit button is drawn
                // highlighted.
                photoEditorView.loadImage(currentFile!!, true)

                editToggleButton.visibility = View.VISIBLE
                isEditToolbarExpanded = true
                editToolbarLayout.visibility = View.VISIBLE
                switchPhotoEditMode(PhotoEditorView.EditMode.CROP)

                // The shot under review counts as one more. For example, with maxCount 3 and one
                // saved shot, 2 < 3 shows +续拍; with two saved, 3 < 3 hides it.
                val canContinue = isContinuousMode && (capturedFiles.size + 1) < maxCount
                
                if (isContinuousMode) {
                    // The confirm label shows the size the batch will have once this shot is
                    // added, such as 完成(2) after one saved shot.
                    val currentCount = capturedFiles.size + 1
                    (confirmButton as? android.widget.TextView)?.apply { text = "完成($currentCount)"; textSize = 14f }
                    // The right margin of 110 set on the edit button next to this one is what
                    // keeps the two from overlapping; without the continue button the edit button
                    // goes back to centre.
                    continueCaptureButton.visibility = if (canContinue) View.VISIBLE else View.GONE
                    (editToggleButton.layoutParams as? android.widget.FrameLayout.LayoutParams)?.setMargins(0, 0, if (canContinue) 110 else 0, 148)
                } else {
                    continueCaptureButton.visibility = View.GONE
                    (editToggleButton.layoutParams as? android.widget.FrameLayout.LayoutParams)?.setMargins(0, 0, 0, 148)
                    (confirmButton as? android.widget.TextView)?.apply { text = "✓"; textSize = 24f }
                }
                // Margins changed through layoutParams only take effect after a new layout pass.
                editToggleButton.requestLayout()
            }
        }
    }

    // ── 确认 ────────────────────────────────
    private fun handleConfirm() {
        // Blocks a second confirm while an export from the first is still running.
        if (isConfirming) return

        // 如果是在编辑连拍系列中的单张照片，点击确认则是保存单张裁剪和草绘
        if (editingBatchIndex != -1) {
            // The index is copied because the background task must write back to the slot chosen
            // now, even if editingBatchIndex changes meanwhile.
            val targetIndex = editingBatchIndex
            if (targetIndex >= 0 && targetIndex < capturedFiles.size) {
                // An unedited batch photo needs no export; it goes straight back to the grid.
                if (photoEditorView.hasEdits()) {
                    // Both the flag and the disabled button prevent a second export while this one
                    // runs.
                    isConfirming = true
                    confirmButton.isEnabled = false
                    val fileToModify = capturedFiles[targetIndex]
                    // Exporting runs off the main thread. Only the file list and the views are
                    // touched afterwards, back on the UI thread.
                    cameraExecutor.execute {
                        val suffix = "_edited_${targetIndex}.jpg"
                        val outFile = File(cacheDir, SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-SSS", Locale.US)
                            .format(System.currentTimeMillis()) + suffix)
                        val ok = photoEditorView.exportEditedToFile(outFile)
                        runOnUiThread {
                            if (ok && outFile.exists()) {
                                // On success the edited file takes the same slot, so the order in
                                // the batch is kept, and the original is deleted. On failure the
                                // partial output is removed and the original stays.
                                capturedFiles[targetIndex] = outFile
                                fileToModify.delete()
                            } else {
                                outFile.delete()
                            }
                            confirmButton.isEnabled = true
                            finishBatchItemEditing()
                        }
                    }
                } else {
                    // Goes back to the grid without writing anything.
                    finishBatchItemEditing()
                }
            } else {
                handleRetake() // 防穿透保护
            }
            return
        }

        // With no current file there is nothing to return; finishing without setResult leaves the
        // default cancelled result.
        val rawFile = currentFile ?: run { finish(); return }

        // Videos and unedited photos are returned as they are, without an export.
        if (currentIsVideo || !photoEditorView.hasEdits()) {
            if (isContinuousMode) {
                // The shot is added only if its file still exists; handleContinuousFinish then
                // returns the whole batch in capture order.
                if (rawFile.exists()) capturedFiles.add(rawFile)
                handleContinuousFinish()
                return
            }
            // If the file has vanished, no result is set and the caller gets the default cancelled
            // result.
            if (rawFile.exists()) {
                val paths = arrayListOf(rawFile.absolutePath)
                setResult(RESULT_OK, Intent().apply {
                    putExtra("path", rawFile.absolutePath)
                    putStringArrayListExtra("paths", paths)
                })
            }
            finish()
            return
        }

        // 图片 + 有编辑：异步合成
        isConfirming = true
        // The continue button is disabled as well, so it cannot start a second export of the same
        // shot.
        confirmButton.isEnabled = false
        continueCaptureButton.isEnabled = false
        // The edited export for the main review runs on cameraExecutor; the activity returns its
        // result from there.
        cameraExecutor.execute(CameraFileRunnable(this, 0, rawFile))
    }

    // ── 拍照后：将当前照片加入批次，回到 LIVE 继续拍照 ───────
    private fun handleContinueCapture() {
        // Shares the isConfirming lock with handleConfirm, so only one of the two actions can run
        // for the current shot.
        if (isConfirming) return
        // If no shot is under review, this acts like a retake and returns to live capture.
        val rawFile = currentFile ?: run { handleRetake(); return }

        isConfirming = true
        continueCaptureButton.isEnabled = false
        confirmButton.isEnabled = false

        // A local function, so it can be passed on as a callback. It must run on the UI thread,
        // because it changes views and rebinds the camera.
        fun commitAndReturnToCamera(savedFile: File) {
            capturedFiles.add(savedFile)
            currentFile = null
            isConfirming = false
            isEditToolbarExpanded = false
            continueCaptureButton.isEnabled = true
            confirmButton.isEnabled = true
            // The editor is released before the next shot, so it does not keep the previous image.
            photoEditorView.release()
            photoEditorView.visibility = View.GONE
            editToggleButton.visibility = View.GONE
            continueCaptureButton.visibility = View.GONE
            editToolbarLayout.visibility = View.GONE
            retakeButton.visibility = View.GONE
            confirmButton.visibility = View.GONE
            // Brings back the live controls and refreshes the tray thumbnail and counts with the
            // newly added file.
            restoreCameraOverlayAfterPreview()
            
            // 重新绑定 UseCases（进入预览态时已解绑）
            bindCameraUseCases()
        }

        // An unedited shot is committed at once, with no background step.
        if (!photoEditorView.hasEdits()) {
            commitAndReturnToCamera(rawFile)
            return
        }

        // The edited export runs on cameraExecutor, and the committed file reaches
        // commitAndReturnToCamera from there. Until then the buttons stay disabled.
        cameraExecutor.execute(MixedArgsRunnable(this, rawFile, ::commitAndReturnToCamera, 3))
    }

    // ── 连拍模式完成 ──────────────────────────────────────
    private fun handleContinuousFinish() {
        // 只保留仍存在的文件，转为绝对路径
        val paths = ArrayList(capturedFiles.filter { it.exists() }.map { it.absolutePath })
        // Files deleted from disk are dropped first. If none is left the screen stays open, so the
        // user can take another shot.
        if (paths.isEmpty()) {
            Toast.makeText(this, "请至少拍摄 1 张照片", Toast.LENGTH_SHORT).show()
            return
        }
        
        // path is the first surviving file, and paths keeps the capture order of every surviving
        // file.
        val intent = Intent().apply {
            putExtra("path", paths.first())
            putStringArrayListExtra("paths", paths)
        }
        setResult(RESULT_OK, intent); finish()
    }

    // ── 重拍 ───────────────────────────────────────────────────────
    private fun handleRetake() {
        // While a batch photo is being edited, this button reads 返回. It drops the edits without
        // saving, restores the label and reopens the grid; the batch file is kept.
        if (editingBatchIndex != -1) {
            editingBatchIndex = -1
            isConfirming = false
            isEditToolbarExpanded = false
            photoEditorView.release()
            photoEditorView.visibility = View.GONE
            editToggleButton.visibility = View.GONE
            editToolbarLayout.visibility = View.GONE
            retakeButton.visibility = View.GONE
            confirmButton.visibility = View.GONE
            (retakeButton as? android.widget.TextView)?.text = "重拍"
            openBatchGallery()
            return
        }

        // A rejected new shot is deleted from cacheDir. Files already in capturedFiles are not
        // touched.
        currentFile?.delete(); currentFile = null
        isConfirming = false
        isEditToolbarExpanded = false
        photoEditorView.release()
        photoEditorView.visibility = View.GONE
        editToggleButton.visibility = View.GONE
        continueCaptureButton.visibility = View.GONE
        editToolbarLayout.visibility = View.GONE
        previewImageView.visibility = View.GONE
        previewVideoView.visibility = View.GONE
        // Stopping playback releases the player of a rejected video before the live preview
        // returns.
        previewVideoView.stopPlayback()
        retakeButton.visibility = View.GONE
        confirmButton.visibility = View.GONE
        restoreCameraOverlayAfterPreview()
        
        // The camera was unbound when review opened, so live capture needs a fresh bind.
        bindCameraUseCases()
    }

    // ── 关闭 ───────────────────────────────────────────────────────
    private fun cancelAndFinish() {
        // Cancelling deletes every file this screen created, both confirmed batch shots and the
        // one under review, so nothing is left in cacheDir.
        capturedFiles.forEach { it.delete() }
        capturedFiles.clear()
        currentFile?.delete(); currentFile = null
        // The cancelled result carries no extras.
        setResult(RESULT_CANCELED); finish()
    }

    // ── 工具 ───────────────────────────────────────────────────────
    private fun openBatchGallery() {
        // An empty batch shows only a toast, and the live controls stay as they are.
        if (capturedFiles.isEmpty()) {
            Toast.makeText(this, "暂无已拍摄照片", Toast.LENGTH_SHORT).show()
            return
        }
        renderBatchGalleryGrid()
        batchGalleryOverlay.visibility = View.VISIBLE
        
        // 隐藏主拍照按钮，防止误触
        captureButton.visibility = View.GONE
        hintText.visibility = View.GONE
        switchButton.visibility = View.GONE
        torchButton.visibility = View.GONE
        batchTrayLayout.visibility = View.GONE
        batchDoneButton.visibility = View.GONE
    }

    /**
     * Restores the live controls; the done button returns only in continuous mode.
     */
    private fun closeBatchGallery() {
        batchGalleryOverlay.visibility = View.GONE
        
        // 显示主拍照按钮
        captureButton.visibility = View.VISIBLE
        hintText.visibility = View.VISIBLE
        switchButton.visibility = View.VISIBLE
        torchButton.visibility = View.VISIBLE
        
        if (isContinuousMode) {
            batchDoneButton.visibility = View.VISIBLE
        }
        
        // 刷新左下角缩略图
        val paths = capturedFiles.lastOrNull()
        // The newest file is decoded off the main thread. With an empty batch the counters and
        // tray are reset right away, without a thumbnail.
        if (paths != null && paths.exists()) {
            cameraExecutor.execute(CameraFileRunnable(this, 2, paths))
        } else {
            updateContinuousUi(null)
        }
    }

    /**
     * Rebuilds the grid from capturedFiles, three tiles per row. The tile size is the screen width
     * less 88 px of padding and margins, divided by 3; for example, a 1080 px screen gives (1080 −
     * 88) / 3 = 330 px tiles.
     */
    private fun renderBatchGalleryGrid() {
        val count = capturedFiles.size
        batchGalleryTitle.text = "已拍 $count/$maxCount 张（点击编辑）"
        batchGalleryDoneBtn.text = "完成 ($count)"
        
        // Old tiles are dropped, so their click listeners, which hold old indexes, cannot outlive
        // a deletion.
        batchGridContainer.removeAllViews()
        
        // 三列分格显示
        val screenWidthPixels = resources.displayMetrics.widthPixels
        // padding left/right 20 * 2 = 40, tile margins 8 * 2 * 3 = 48
        val tileSize = (screenWidthPixels - 88) / 3
        
        var currentRowLayout: android.widget.LinearLayout? = null
        capturedFiles.forEachIndexed { index, path ->
            if (index % 3 == 0) {
                // Every index divisible by three starts a new row. For example, seven photos give
                // rows of 3, 3 and 1.
                currentRowLayout = android.widget.LinearLayout(this).apply {
                    orientation = android.widget.LinearLayout.HORIZONTAL
                    layoutParams = android.widget.LinearLayout.LayoutParams(-1, -2).apply {
                        setMargins(0, 0, 0, 16)
                    }
                }
                batchGridContainer.addView(currentRowLayout)
            }
            
            val tile = android.widget.FrameLayout(this).apply {
                layoutParams = android.widget.LinearLayout.LayoutParams(tileSize, tileSize).apply {
                    setMargins(8, 0, 8, 0)
                }
                background = GradientDrawable().apply {
                    shape = GradientDrawable.RECTANGLE
                    cornerRadius = 20f
                    setColor(Color.parseColor("#27272A"))
                }
                clipToOutline = true
                // The index is fixed when the tile is built. Each deletion re-renders the grid, so
                // it always points at the right file.
                setOnClickListener(CameraIndexClickListener(this@NativeCameraActivity, index, 0))
            }
            
            val imgView = android.widget.ImageView(this).apply {
                layoutParams = android.widget.FrameLayout.LayoutParams(-1, -1)
                scaleType = android.widget.ImageView.ScaleType.CENTER_CROP
            }
            tile.addView(imgView)
            // Each tile is decoded in the background, near twice the tile size, and set when
            // ready. Until then the tile shows only its grey background.
            cameraExecutor.execute {
                val thumb = decodeSampledThumb(path, tileSize)
                runOnUiThread { if (thumb != null) imgView.setImageBitmap(thumb) }
            }
            
            // 序号标
            val badge = android.widget.TextView(this).apply {
                text = "${index + 1}"
                setTextColor(Color.WHITE); textSize = 11f
                setPadding(14, 4, 14, 4)
                background = GradientDrawable().apply {
                    shape = GradientDrawable.RECTANGLE; cornerRadius = 999f
                    setColor(Color.parseColor("#AA000000"))
                }
                layoutParams = android.widget.FrameLayout.LayoutParams(-2, -2).apply {
                    gravity = Gravity.TOP or Gravity.START
                    setMargins(10, 10, 0, 0)
                }
            }
            tile.addView(badge)
            
            // 右上角当前项删除按钮（X）
            val delBtn = android.widget.TextView(this).apply {
                text = "✕"; setTextColor(Color.WHITE); textSize = 12f; gravity = Gravity.CENTER
                background = GradientDrawable().apply {
                    shape = GradientDrawable.OVAL
                    setColor(Color.parseColor("#CCEF4444"))
                }
                layoutParams = android.widget.FrameLayout.LayoutParams(52, 52).apply {
                    gravity = Gravity.TOP or Gravity.END
                    setMargins(0, 8, 8, 0)
                }
                // The delete button sits inside the tile, on top of it, so tapping it deletes
                // without opening the editor.
                setOnClickListener(CameraIndexClickListener(this@NativeCameraActivity, index, 1))
            }
            tile.addView(delBtn)
            
            // 底部编辑提示
            val desc = android.widget.TextView(this).apply {
                text = "点击编辑"; setTextColor(Color.WHITE); textSize = 11f; gravity = Gravity.CENTER
                setPadding(0, 6, 0, 6)
                setBackgroundColor(Color.parseColor("#88000000"))
                layoutParams = android.widget.FrameLayout.LayoutParams(-1, -2).apply {
                    gravity = Gravity.BOTTOM
                }
            }
            tile.addView(desc)
            currentRowLayout?.addView(tile)
        }
    }

    /**
     * Removes the file from the batch and from disk. Entries after it shift down by one, and the
     * re-rendered grid renumbers them.
     */
    private fun deleteBatchShotAt(index: Int) {
        // Out-of-range indexes are ignored.
        if (index < 0 || index >= capturedFiles.size) return
        val file = capturedFiles.removeAt(index)
        file.delete()
        // Deleting the last photo closes the gallery, which also hides the tray and resets the
        // counters.
        if (capturedFiles.isEmpty()) {
            closeBatchGallery()
        } else {
            renderBatchGalleryGrid()
        }
    }

    /**
     * Opens one batch photo in the editor. Setting editingBatchIndex sends the next confirm or
     * back action to the batch branches in handleConfirm and handleRetake.
     */
    private fun openBatchItemEditor(index: Int) {
        val path = capturedFiles.getOrNull(index) ?: return
        // A missing or deleted file leaves the gallery open and unchanged.
        if (!path.exists()) return
        
        editingBatchIndex = index
        isConfirming = false
        isEditToolbarExpanded = true
        
        batchGalleryOverlay.visibility = View.GONE
        photoEditorView.visibility = View.VISIBLE
        // Loaded the same way as a new shot, with the toolbar expanded in crop mode; the flag
        // above is set first so the edit button is highlighted.
        photoEditorView.loadImage(path, true)
        
        (retakeButton as? android.widget.TextView)?.text = "返回"
        retakeButton.visibility = View.VISIBLE
        
        editToggleButton.visibility = View.VISIBLE
        continueCaptureButton.visibility = View.GONE
        (editToggleButton.layoutParams as? android.widget.FrameLayout.LayoutParams)?.setMargins(0, 0, 0, 148)
        editToggleButton.requestLayout()
        
        (confirmButton as? android.widget.TextView)?.apply { text = "✓"; textSize = 24f }
        confirmButton.visibility = View.VISIBLE
        editToolbarLayout.visibility = View.VISIBLE
        switchPhotoEditMode(PhotoEditorView.EditMode.CROP)
    }

    /**
     * Clears the edit state, releases the editor and returns to the grid. The tray thumbnail is
     * refreshed because an edited newest photo changes what it shows.
     */
    private fun finishBatchItemEditing() {
        editingBatchIndex = -1
        isConfirming = false
        isEditToolbarExpanded = false
        photoEditorView.release()
        photoEditorView.visibility = View.GONE
        editToggleButton.visibility = View.GONE
        editToolbarLayout.visibility = View.GONE
        retakeButton.visibility = View.GONE
        confirmButton.visibility = View.GONE
        (retakeButton as? android.widget.TextView)?.text = "重拍"
        
        // 刷新左下角缩略图
        val paths = capturedFiles.lastOrNull()
        if (paths != null && paths.exists()) {
            // Only the last file feeds the tray thumbnail, so edits to earlier photos need no
            // refresh there.
            cameraExecutor.execute(CameraFileRunnable(this, 3, paths))
        }
        
        // 返回图库网格
        openBatchGallery()
    }

    /**
     * Assigned from the intent in onCreate before any view reads it. Compared against "photo" and
     * "video" throughout.
     */
    private var cameraMode = "all"

    /**
     * Shows the live controls again after review. In continuous mode it also refreshes the pill,
     * the done button and the tray from capturedFiles.
     */
    private fun restoreCameraOverlayAfterPreview() {
        guideOverlayView.visibility = if (cameraMode == "video") View.GONE else View.VISIBLE
        torchButton.visibility = View.VISIBLE
        captureButton.visibility = View.VISIBLE
        hintText.visibility = View.VISIBLE
        switchButton.visibility = View.VISIBLE
        // The thumbnail decode runs in the background. An empty batch resets the counters and the
        // hint right away.
        if (isContinuousMode) {
            topStatusPill.visibility = View.VISIBLE
            batchDoneButton.visibility = View.VISIBLE
            val file = capturedFiles.lastOrNull()
            if (file != null && file.exists()) {
                cameraExecutor.execute(CameraFileRunnable(this, 4, file))
            } else {
                updateContinuousUi(null)
            }
        } else {
            // Outside continuous mode only the hint needs resetting, because it was hidden rather
            // than changed during review.
            hintText.text = if (cameraMode == "photo") "轻触快门拍照" else "轻触拍照，长按摄像"
        }
    }

    /**
     * Expanding keeps the current crop or pen mode and picks crop only from view mode. Collapsing
     * always goes back to view mode.
     */
    private fun toggleEditToolbar() {
        isEditToolbarExpanded = !isEditToolbarExpanded
        if (isEditToolbarExpanded) {
            editToolbarLayout.visibility = View.VISIBLE
            // 展开时若处于查看模式则进入透视裁剪模式
            switchPhotoEditMode(if(photoEditorView.mode == PhotoEditorView.EditMode.VIEW) PhotoEditorView.EditMode.CROP else photoEditorView.mode)
        } else {
            editToolbarLayout.visibility = View.GONE
            // 收起时切回查看模式
            switchPhotoEditMode(PhotoEditorView.EditMode.VIEW)
        }
    }

    /**
     * The single place that changes the editor mode, so the toolbar highlights always match the
     * mode.
     */
    private fun switchPhotoEditMode(mode: PhotoEditorView.EditMode) {
        photoEditorView.mode = mode
        updateEditToolbarVisuals(mode)
    }

    /**
     * Repaints the buttons from mode and isEditToolbarExpanded. The colour bar shows only in pen
     * mode.
     */
    private fun updateEditToolbarVisuals(mode: PhotoEditorView.EditMode) {
        // 【编辑】按钮高亮
        (editToggleButton.background as? GradientDrawable)?.setColor(
            Color.parseColor(if (isEditToolbarExpanded) "#CC13987F" else "#66000000")
        )
        (cropModeBtn.background as? GradientDrawable)?.setColor(
            Color.parseColor(if (mode == PhotoEditorView.EditMode.CROP) "#13987F" else "#26FFFFFF")
        )
        (penModeBtn.background as? GradientDrawable)?.setColor(
            Color.parseColor(if (mode == PhotoEditorView.EditMode.PEN) "#13987F" else "#26FFFFFF")
        )
        // 画笔模式下显示颜色条
        colorBarLayout.visibility = if (mode == PhotoEditorView.EditMode.PEN) android.view.View.VISIBLE else android.view.View.GONE
    }

    /**
     * Recomputes the pill, badge, done button and hint from capturedFiles.size. A null bitmap with
     * a non-empty batch keeps the old thumbnail; with an empty batch the tray is hidden and
     * cleared.
     */
    private fun updateContinuousUi(singleThumbAbsPath: Bitmap?) {
        val count = capturedFiles.size
        topStatusPill.text = "连拍模式 · 已拍 $count/$maxCount 张"
        batchCountBadge.text = "$count"
        batchDoneButton.text = "完成 ($count)"
        // 有照片时绿色高亮
        (batchDoneButton.background as? GradientDrawable)?.setColor(
            Color.parseColor(if (count > 0) "#13987f" else "#555555")
        )
        if (count > 0) {
            batchTrayLayout.visibility = View.VISIBLE
            if (singleThumbAbsPath != null) {
                batchThumbImageView.setImageBitmap(singleThumbAbsPath)
            }
            hintText.text = "可继续拍照，点击左下角可查看/编辑 ($count 张)"
        } else {
            batchTrayLayout.visibility = View.GONE
            batchThumbImageView.setImageDrawable(null)
            hintText.text = if (cameraMode != "photo") "轻触连拍，长按摄像" else "连续点击拍照，点击左下角可查看/编辑"
        }
    }

    /**
     * 照片拍摄成功时触发白闪特效：
     * 1. 全屏白色覆盖层瞬间显示 (alpha 0.55f)
     * 2. 150ms 内淡出至透明
     * 3. 淡出完成后重置为不可见
     */
    private fun triggerCaptureFlash() {
        // Cancelling the previous fade lets rapid shots restart the flash from full strength
        // instead of stacking animations.
        flashOverlayView.animate().cancel()
        flashOverlayView.visibility = View.VISIBLE
        flashOverlayView.alpha = 0.55f
        flashOverlayView.animate()
            .alpha(0f)
            .setDuration(150)
            .withEndAction {
                flashOverlayView.visibility = View.GONE
            }
            .start()
    }

    /**
     * Rewrites a JPEG so its pixels match the EXIF orientation, then marks the tag as normal. Any
     * failure is logged and leaves the file as it was read.
     */
    fun correctImageOrientation(file: File) {
        try {
            val exif = ExifInterface(file.absolutePath)
            val orientation = exif.getAttributeInt(
                ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_NORMAL
            )
            // Only the three pure rotations turn the image. Other values, including the transposed
            // ones, map to 0 and may still be handled as a flip below.
            val rotationDegrees = when (orientation) {
                ExifInterface.ORIENTATION_ROTATE_90 -> 90f
                ExifInterface.ORIENTATION_ROTATE_180 -> 180f
                ExifInterface.ORIENTATION_ROTATE_270 -> 270f
                else -> 0f
            }
            val flipHorizontal = orientation == ExifInterface.ORIENTATION_FLIP_HORIZONTAL ||
                orientation == ExifInterface.ORIENTATION_FLIP_VERTICAL
            // Normal or unknown orientations return before the image is decoded, so those files
            // are never re-encoded.
            if (rotationDegrees == 0f && !flipHorizontal) {
                return
            }
            // A file that cannot be decoded is left as it is.
            val bitmap = BitmapFactory.decodeFile(file.absolutePath) ?: return
            val matrix = Matrix()
            if (rotationDegrees != 0f) {
                matrix.postRotate(rotationDegrees)
            }
            if (flipHorizontal) {
                // A vertical flip mirrors top to bottom, a horizontal one left to right.
                if (orientation == ExifInterface.ORIENTATION_FLIP_VERTICAL) matrix.postScale(1f, -1f) else matrix.postScale(-1f, 1f)
            }
            // Rotation is applied before the flip. Filtering smooths the pixels when the matrix
            // resamples them.
            val rotated = Bitmap.createBitmap(
                bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true
            )
            // Overwrites the original file in place at JPEG quality 95.
            FileOutputStream(file).use { out ->
                rotated.compress(Bitmap.CompressFormat.JPEG, 95, out)
                out.flush()
            }
            // createBitmap can return its own source, so the original is recycled only when it is
            // a different object.
            if (bitmap != rotated) {
                bitmap.recycle()
            }
            rotated.recycle()
            // The pixels are already upright, so the tag is reset to keep EXIF-aware viewers from
            // rotating the image again. Failure here is only logged.
            try {
                val resetExif = ExifInterface(file.absolutePath)
                resetExif.setAttribute(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL.toString()
                )
                resetExif.saveAttributes()
            } catch (e: Exception) {
                Log.w(TAG, "Failed to reset EXIF orientation", e)
            }
        } catch (e: Exception) {
            Log.e(TAG, "Failed to correct image orientation", e)
        }
    }

    /**
     * Reads the image size first, then decodes at a power-of-two downscale that keeps both sides
     * at no more than twice targetSizePx. Any exception gives null.
     */
    private fun decodeSampledThumb(file: File, targetSizePx: Int): android.graphics.Bitmap? {
        return try {
            val optionsBounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            BitmapFactory.decodeFile(file.absolutePath, optionsBounds)
            var inSampleSize = 1
            // For example, a 4000×3000 photo with a 180 px target has a 360 px limit. The loop
            // goes 1, 2, 4, 8, 16 and stops when 250×187 fits. A size that could not be read
            // leaves the factor at 1.
            while ((optionsBounds.outWidth / inSampleSize) > targetSizePx * 2 || (optionsBounds.outHeight / inSampleSize) > targetSizePx * 2) {
                inSampleSize *= 2
            }
            // A fresh Options object, because the bounds-only flag from the first pass must not
            // carry over.
            val finalOptions = BitmapFactory.Options().apply { this.inSampleSize = inSampleSize }
            BitmapFactory.decodeFile(file.absolutePath, finalOptions)
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Photo mode asks only for the camera. Every other mode also needs the microphone, because
     * recording turns audio on.
     */
    private fun requiredPermissions(): Array<String> {
        return if (cameraMode == "photo") arrayOf(Manifest.permission.CAMERA) else REQUIRED_PERMISSIONS
    }

    /**
     * Checks against the same list that was requested, so photo mode never waits on the
     * microphone.
     */
    private fun allPermissionsGranted() = requiredPermissions().all {
        ContextCompat.checkSelfPermission(baseContext, it) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Judges by a fresh permission check rather than the result arrays. A refusal shows a toast
     * and closes the screen with the default cancelled result.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == REQUEST_CODE_PERMISSIONS) {
            if (allPermissionsGranted()) startCamera()
            else { Toast.makeText(this, "Permissions not granted by the user.", Toast.LENGTH_SHORT).show(); finish() }
        }
    }

    /**
     * Releases the editor, stops taking new background work and stops the recording timer, so no
     * tick runs after the views are gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        photoEditorView.release()
        // shutdown lets tasks already queued finish but refuses new ones.
        cameraExecutor.shutdown()
        handler.removeCallbacks(progressUpdateRunnable)
    }

    // ── 自定义控件 ────────────────────────────────────────────────
    inner class CircularProgressView(context: Context) : View(context) {
        private val progressPaint = Paint().apply {
            color = Color.parseColor("#13987f"); style = Paint.Style.STROKE
            strokeWidth = 14f; isAntiAlias = true; strokeCap = Paint.Cap.ROUND
        }
        private val bgPaint = Paint().apply {
            color = Color.parseColor("#44ffffff"); style = Paint.Style.STROKE
            strokeWidth = 14f; isAntiAlias = true
        }
        private var progress = 0f
        /**
         * Draws a full background ring, then the progress arc clockwise from the top. For example,
         * progress 0.25 sweeps 90° to the three o'clock position.
         */
        override fun onDraw(canvas: Canvas) {
            super.onDraw(canvas)
            // Insetting by half the stroke width keeps the stroke inside the view bounds, so the
            // ring is not clipped.
            val padding = progressPaint.strokeWidth / 2
            val rect = RectF(padding, padding, width - padding, height - padding)
            canvas.drawArc(rect, 0f, 360f, false, bgPaint)
            canvas.drawArc(rect, -90f, 360f * progress, false, progressPaint)
        }
        fun getProgress() = progress
        fun setProgress(value: Float) { progress = value; invalidate() }
    }

    /**
     * Draws four L-shaped corner marks that frame the area where a document should sit in the
     * preview. It does no detection.
     */
    inner class DocumentGuideOverlayView(context: Context) : View(context) {
        private val guidePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.parseColor("#66ffffff"); style = Paint.Style.STROKE
            strokeWidth = 4f; strokeCap = Paint.Cap.ROUND
        }

        override fun onDraw(canvas: Canvas) {
            super.onDraw(canvas)
            val w = width.toFloat()
            val h = height.toFloat()
            // Skipped until the view has been measured.
            if (w <= 0f || h <= 0f) return

            val insetX = w * 0.08f
            val insetTop = h * 0.16f
            val insetBottom = h * 0.72f
            // The corner arm length follows the side inset but is clamped to 36..72. For example,
            // a width of 1080 gives an inset of 86.4 and an arm of 72; a width of 400 gives 32 and
            // 36.
            val arm = insetX.coerceIn(36f, 72f)

            // Each corner is two lines meeting at the inset point: top corners at 16% of the
            // height, bottom corners at 72%, sides at 8% of the width.
            canvas.drawLine(insetX, insetTop + arm, insetX, insetTop, guidePaint)
            canvas.drawLine(insetX, insetTop, insetX + arm, insetTop, guidePaint)
            canvas.drawLine(w - insetX - arm, insetTop, w - insetX, insetTop, guidePaint)
            canvas.drawLine(w - insetX, insetTop, w - insetX, insetTop + arm, guidePaint)
            canvas.drawLine(insetX, insetBottom - arm, insetX, insetBottom, guidePaint)
            canvas.drawLine(insetX, insetBottom, insetX + arm, insetBottom, guidePaint)
            canvas.drawLine(w - insetX - arm, insetBottom, w - insetX, insetBottom, guidePaint)
            canvas.drawLine(w - insetX, insetBottom - arm, w - insetX, insetBottom, guidePaint)
        }
    }

    /**
     * Draws a circular two-arrow icon on a translucent oval background. The view does no switching
     * itself.
     */
    inner class SwitchCameraView(context: Context) : View(context) {
        private val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.WHITE; style = Paint.Style.STROKE
            strokeWidth = 6f; strokeCap = Paint.Cap.ROUND
        }
        private val arrowPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.WHITE; style = Paint.Style.FILL
        }

        init {
            background = GradientDrawable().apply {
                shape = GradientDrawable.OVAL
                setColor(Color.parseColor("#44000000"))
                setStroke(2, Color.parseColor("#33ffffff"))
            }
        }

        // Draw arrowhead
        private fun drawArrow(canvas: Canvas, x: Float, y: Float, rotation: Float) {
            // Each arrowhead is drawn in a translated and rotated frame, restored afterwards, so
            // one triangle shape serves both ends.
            canvas.save()
            canvas.translate(x, y)
            canvas.rotate(rotation)
            // The triangle's tip points along +y in its own frame, so the rotation argument sets
            // where it points.
            val path = Path().apply {
                moveTo(0f, 11f)
                lineTo(-9f, -3f)
                lineTo(9f, -3f)
                close()
            }
            canvas.drawPath(path, arrowPaint)
            canvas.restore()
        }

        override fun onDraw(canvas: Canvas) {
            super.onDraw(canvas)
            val cx = width / 2f
            val cy = height / 2f
            // The radius is 28% of the width; for the 140 px button that is 39.2 px.
            val radius = width * 0.28f
            val rect = RectF(cx - radius, cy - radius, cx + radius, cy + radius)

            // Draw bottom arc
            canvas.drawArc(rect, 35f, 110f, false, strokePaint)

            // Draw top arc
            canvas.drawArc(rect, 215f, 110f, false, strokePaint)

            // Draw arrowheads
            val rad145 = Math.toRadians(145.0)
            // Angles run clockwise from three o'clock with y pointing down, so 145° is the end of
            // the bottom arc, which spans 35° to 145°. The arrowhead is placed there.
            val guideX1 = cx + radius * Math.cos(rad145).toFloat()
            val guideY1 = cy + radius * Math.sin(rad145).toFloat()
            // The second arrowhead sits at 325°, the end of the top arc, with its rotation turned
            // 180° from the first so the icon is symmetric.
            drawArrow(canvas, guideX1, guideY1, 235f)

            val rad325 = Math.toRadians(325.0)
            val guideX2 = cx + radius * Math.cos(rad325).toFloat()
            val guideY2 = cy + radius * Math.sin(rad325).toFloat()
            drawArrow(canvas, guideX2, guideY2, 55f)
        }
    }

    /**
     * Static entry points that forward events into the activity, plus the permission and timing
     * constants.
     */
    companion object {
        const val TAG = "NativeCameraActivity"
        const val REQUEST_CODE_PERMISSIONS = 10
        /**
         * How long a press must last before a recording starts instead of a photo.
         */
        const val LONG_PRESS_TIMEOUT = 400L
        /**
         * Used only outside photo mode; see requiredPermissions.
         */
        val REQUIRED_PERMISSIONS = arrayOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)

        // ── 控件回调（由 Camera*Listener / Camera*Runnable 分派） ──────────
        @JvmStatic
        fun onCloseCameraClicked(activity: NativeCameraActivity, view: View) = activity.cancelAndFinish()

        /**
         * Toggles the torch; it has no effect without a bound camera.
         */
        @JvmStatic
        fun onFlashClicked(activity: NativeCameraActivity, view: View) = activity.toggleTorch()

        /**
         * Rejects the current shot, or leaves batch editing without saving.
         */
        @JvmStatic
        fun onRetakeClicked(activity: NativeCameraActivity, view: View) = activity.handleRetake()

        /**
         * Expands or collapses the edit toolbar.
         */
        @JvmStatic
        fun onSettingsClicked(activity: NativeCameraActivity, view: View) = activity.toggleEditToolbar()

        /**
         * Commits the shot under review to the batch and goes back to live capture.
         */
        @JvmStatic
        fun onRecordClicked(activity: NativeCameraActivity, view: View) = activity.handleContinueCapture()

        /**
         * Confirms the current shot or the batch photo being edited.
         */
        @JvmStatic
        fun onConfirmClicked(activity: NativeCameraActivity, view: View) = activity.handleConfirm()

        /**
         * Puts the editor in perspective crop mode and updates the highlights.
         */
        @JvmStatic
        fun onFocusClicked(activity: NativeCameraActivity, view: View) = activity.switchPhotoEditMode(PhotoEditorView.EditMode.CROP)

        /**
         * Puts the editor in pen mode, which also shows the colour bar.
         */
        @JvmStatic
        fun onFilterClicked(activity: NativeCameraActivity, view: View) = activity.switchPhotoEditMode(PhotoEditorView.EditMode.PEN)

        /**
         * Calls the editor's rotate90 on the photo being edited.
         */
        @JvmStatic
        fun onZoomClicked(activity: NativeCameraActivity, view: View) = activity.photoEditorView.rotate90()

        /**
         * Calls the editor's resetToFullImage.
         */
        @JvmStatic
        fun onRatioClicked(activity: NativeCameraActivity, view: View) = activity.photoEditorView.resetToFullImage()

        /**
         * Opens the batch grid, or only shows a toast when the batch is empty.
         */
        @JvmStatic
        fun onGalleryClicked(activity: NativeCameraActivity, view: View) = activity.openBatchGallery()

        /**
         * Finishes the batch; if no file exists it only shows a toast and the screen stays open.
         */
        @JvmStatic
        fun onShutterClicked(activity: NativeCameraActivity, view: View) = activity.handleContinuousFinish()

        /**
         * Same batch finish as onShutterClicked.
         */
        @JvmStatic
        fun onGridClicked(activity: NativeCameraActivity, view: View) = activity.handleContinuousFinish()

        /**
         * Closes the grid and returns to live capture.
         */
        @JvmStatic
        fun onBackPressedClicked(activity: NativeCameraActivity, view: View) = activity.closeBatchGallery()

        /**
         * Spins the icon half a turn over 350 ms, flips lensFacing between 1 (back) and 0 (front),
         * then rebinds.
         */
        @JvmStatic
        fun onSwitchCameraClicked(activity: NativeCameraActivity, view: View) = with(activity) {
            view.animate().rotationBy(180f).setDuration(350).start()
            lensFacing = if (lensFacing == 0) {
                1
            } else {
                // Leaving the back lens resets the torch flag and its button, so the rebind does
                // not try to turn the torch on for the front lens.
                if (isTorchOn) {
                    isTorchOn = false
                    torchButton.text = "补光关"
                    (torchButton.background as? GradientDrawable)?.setColor(Color.parseColor("#66000000"))
                }
                0
            }
            // startCamera asks for the provider again and rebinds with the new lensFacing.
            startCamera()
        }

        /**
         * Undoes the last edit; when the editor's undo returns false, a toast says there is
         * nothing to undo.
         */
        @JvmStatic
        fun onTimerClicked(activity: NativeCameraActivity, view: View) {
            if (!activity.photoEditorView.undo()) Toast.makeText(activity, "暂无可撤回操作", Toast.LENGTH_SHORT).show()
        }

        /**
         * Handles the capture button's press. A quick tap takes a photo on release, and a press
         * held 400 ms starts a recording that release stops.
         */
        @JvmStatic
        fun onViewTouch(activity: NativeCameraActivity, button: View, v: View, ev: MotionEvent): Boolean {
            with(activity) {
                return when (ev.action) {
                    MotionEvent.ACTION_DOWN -> {
                        // Returning false on the down event while the button is hidden means no
                        // later events of that gesture reach this listener.
                        if (captureButton.visibility != View.VISIBLE) return false
                        isLongPressing = false
                        v.scaleX = 0.85f; v.scaleY = 0.85f
                        // Long press is armed only outside photo mode and only before any batch
                        // shot exists, so a batch never mixes in a video.
                        if (cameraMode != "photo" && capturedFiles.isEmpty()) {
                            v.handler.postDelayed(longPressRunnable, LONG_PRESS_TIMEOUT)
                        }
                        true
                    }
                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                        // The pending long press is removed first, so a release before 400 ms
                        // never starts a recording.
                        v.handler.removeCallbacks(longPressRunnable)
                        v.scaleX = 1f; v.scaleY = 1f
                        // After a long press, release only stops a recording that is still
                        // running; when the 60 s limit has already stopped it, nothing happens. A
                        // cancelled gesture never takes a photo.
                        if (isLongPressing) { if (recording != null) stopVideoRecording() }
                        else if (ev.action == MotionEvent.ACTION_UP) { takePhoto() }
                        true
                    }
                    else -> false
                }
            }
        }

        /**
         * Feeds the pinch detector, then on release starts focus and metering at the touched
         * point. Touches are consumed even while the capture button is hidden, so the preview
         * ignores them in review.
         */
        @JvmStatic
        fun onScaleTouch(activity: NativeCameraActivity, scaleGestureDetector: ScaleGestureDetector, v: View, event: MotionEvent): Boolean {
            with(activity) {
                if (captureButton.visibility != View.VISIBLE) return true
                scaleGestureDetector.onTouchEvent(event)
                // Tap-to-focus is skipped during a long press, so ending a recording does not also
                // refocus.
                if (event.action == MotionEvent.ACTION_UP && !isLongPressing) {
                    val factory = previewView.meteringPointFactory
                    // 将触摸坐标映射到传感器坐标
                    val point = factory.createPoint(event.x, event.y)
                    val f = FocusMeteringAction.Builder(point).build()
                    camera?.cameraControl?.startFocusAndMetering(f)
                }
                return true
            }
        }

        /**
         * Exports the edited photo to a new file on the calling thread. Whichever file survives is
         * handed to the UI thread through CameraFileRunnable.
         */
        @JvmStatic
        fun deleteTempFile(activity: NativeCameraActivity, rawFile: File) = with(activity) {
            val outFile = File(cacheDir, SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-SSS", Locale.US)
                .format(System.currentTimeMillis()) + "_edited.jpg")
            val ok = photoEditorView.exportEditedToFile(outFile)
            // On success the raw shot is deleted and the edited file kept. On failure the partial
            // export is removed and the raw shot returned.
            val finalFile = if (ok) { rawFile.delete(); outFile } else { outFile.delete(); rawFile }
            runOnUiThread(CameraFileRunnable(this, 1, finalFile))
        }

        /**
         * Returns the final file like handleConfirm does for an unedited shot: added to the batch
         * and the whole batch returned in continuous mode, or returned as both path and paths
         * otherwise.
         */
        @JvmStatic
        fun openFileInGallery(activity: NativeCameraActivity, finalFile: File) = with(activity) {
            if (isContinuousMode) {
                if (finalFile.exists()) capturedFiles.add(finalFile)
                handleContinuousFinish()
            } else {
                if (finalFile.exists()) {
                    val paths = arrayListOf(finalFile.absolutePath)
                    setResult(RESULT_OK, Intent().apply {
                        putExtra("path", finalFile.absolutePath)
                        putStringArrayListExtra("paths", paths)
                    })
                }
                finish()
            }
        }

        /**
         * Exports the edited photo and passes the surviving file to the given callback on the UI
         * thread, where the callback may change views.
         */
        @JvmStatic
        fun saveCapturedFile(activity: NativeCameraActivity, rawFile: File, commitAndReturnToCamera: (File) -> Unit) = with(activity) {
            // The current batch size goes into the file name, so each committed edit gets its own
            // suffix.
            val idx = capturedFiles.size
            val outFile = File(cacheDir, SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-SSS", Locale.US)
                .format(System.currentTimeMillis()) + "_edited_$idx.jpg")
            val ok = photoEditorView.exportEditedToFile(outFile)
            // Unlike deleteTempFile, success also requires the output file to exist before the raw
            // shot is deleted.
            val finalFile = if (ok && outFile.exists()) { rawFile.delete(); outFile } else { outFile.delete(); rawFile }
            runOnUiThread { commitAndReturnToCamera(finalFile) }
        }

        /**
         * Decodes a tray thumbnail at 180 px (so at most 360 px per side) on the calling thread,
         * then posts it to the UI thread.
         */
        @JvmStatic
        fun scanMediaFile(activity: NativeCameraActivity, paths: File) = with(activity) {
            val thumb = decodeSampledThumb(paths, 180)
            runOnUiThread(CameraBitmapRunnable(this, thumb, 0))
        }

        /**
         * Applies the decoded thumbnail and the counts to the batch UI.
         */
        @JvmStatic
        fun applyCapturedBitmap(activity: NativeCameraActivity, thumb: Bitmap?) = activity.updateContinuousUi(thumb)

        /**
         * Decodes the same way as scanMediaFile but posts with a different runnable number.
         */
        @JvmStatic
        fun rotateImageFile(activity: NativeCameraActivity, paths: File) = with(activity) {
            val thumb = decodeSampledThumb(paths, 180)
            runOnUiThread(CameraBitmapRunnable(this, thumb, 1))
        }

        /**
         * Same effect as applyCapturedBitmap.
         */
        @JvmStatic
        fun saveCapturedBitmap(activity: NativeCameraActivity, thumb: Bitmap?) = activity.updateContinuousUi(thumb)

        /**
         * Decodes the same way as scanMediaFile but posts with a different runnable number.
         */
        @JvmStatic
        fun compressImageFile(activity: NativeCameraActivity, file: File) = with(activity) {
            val thumb = decodeSampledThumb(file, 180)
            runOnUiThread(CameraBitmapRunnable(this, thumb, 2))
        }

        /**
         * Same effect as applyCapturedBitmap.
         */
        @JvmStatic
        fun showCapturedPreview(activity: NativeCameraActivity, thumb: Bitmap?) = activity.updateContinuousUi(thumb)

        /**
         * Opens the batch photo at the given index in the editor.
         */
        @JvmStatic
        fun onSelectIndexClicked(activity: NativeCameraActivity, index: Int, view: View) = activity.openBatchItemEditor(index)

        /**
         * Deletes the batch photo at the given index and re-renders or closes the grid.
         */
        @JvmStatic
        fun onDeleteIndexClicked(activity: NativeCameraActivity, index: Int, view: View) = activity.deleteBatchShotAt(index)

        /**
         * Sets looping on the given media player, so a reviewed video keeps replaying until it is
         * confirmed or retaken.
         */
        @JvmStatic
        fun onVideoPrepared(mp: MediaPlayer) { mp.isLooping = true }
    }
}
