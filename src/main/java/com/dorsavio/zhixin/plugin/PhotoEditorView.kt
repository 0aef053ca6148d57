/*
 * Hosts an image editor view that crops a photo to a four-corner perspective region, rotates it in
 * quarter turns and draws freehand pen strokes on it. A downsampled preview bitmap is fitted into
 * the view on each draw, and the crop quad and stroke points are kept as 0..1 fractions of that
 * rotated image, so the same values serve the screen and the export. Touch handling edits this
 * shared state, and before each edit a deep-copied snapshot is pushed onto a capped undo stack.
 * Export decodes the source file again at higher resolution, applies the rotation, burns in the
 * strokes and then warps the quad region into a rectangular JPEG.
 */
package com.dorsavio.zhixin.plugin

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.RectF
import android.view.MotionEvent
import android.view.View
import java.io.File
import java.io.FileOutputStream
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

class PhotoEditorView(context: Context) : View(context) {
    /**
     * VIEW ignores touches, CROP drags a corner or the whole quad, and PEN records strokes.
     */
    enum class EditMode {
        VIEW,
        CROP,
        PEN
    }

    /**
     * Points are fractions of the rotated image. widthRatio is multiplied by the larger side of
     * the target rectangle when drawing.
     */
    data class PenStroke(
        val color: Int,
        val widthRatio: Float,
        val points: MutableList<PointF>
    )

    /**
     * Holds deep copies, because rotate90 and whole-quad drags change points in place and would
     * otherwise alter saved history.
     */
    data class EditorSnapshot(
        val rotationDegrees: Int,
        val quad: Array<PointF>,
        val strokes: List<PenStroke>
    )

    private var sourceFile: File? = null
    private var previewBitmap: Bitmap? = null
    /**
     * Only ever 0, 90, 180 or 270. previewBitmap is already rotated by this amount, while export
     * applies it to a freshly decoded source.
     */
    private var rotationDegrees = 0
    /**
     * The setter invalidates because onDraw shows the crop grid and corner handles only in CROP
     * mode.
     */
    var mode: EditMode = EditMode.CROP
        set(value) {
            field = value
            invalidate()
        }
    private var penColor: Int = Color.parseColor("#EF4444")

    // 四角坐标，范围 0~1，对应当前显示矩形
    private var quadNorm: Array<PointF> = fullQuad()
    private val strokes = mutableListOf<PenStroke>()
    private var currentStroke: PenStroke? = null
    /**
     * pushSnapshot drops the oldest entry once the stack exceeds maxHistorySteps, so at most 25
     * undo steps are kept.
     */
    private val undoStack: MutableList<EditorSnapshot> = mutableListOf()
    private val maxHistorySteps = 25

    /**
     * Set only in onDraw. Before the first draw it is empty, and onTouchEvent then rejects
     * touches.
     */
    private val imageDisplayRect = RectF()
    private val bitmapPaint = Paint(Paint.FILTER_BITMAP_FLAG or Paint.ANTI_ALIAS_FLAG)
    private val overlayPaint = Paint().apply {
        color = Color.parseColor("#99000000")
        style = Paint.Style.FILL
    }
    private val cropBorderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        style = Paint.Style.STROKE
        strokeWidth = 3.5f
    }
    private val gridPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#55FFFFFF")
        style = Paint.Style.STROKE
        strokeWidth = 1.5f
    }
    private val cornerFillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        style = Paint.Style.FILL
    }
    private val cornerStrokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#13987F")
        style = Paint.Style.STROKE
        strokeWidth = 5f
    }
    private val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
        strokeJoin = Paint.Join.ROUND
    }

    /**
     * -1 means nothing is grabbed, 0..3 is a corner index into quadNorm, and 4 means the whole
     * quad is being dragged.
     */
    private var activeCornerIndex = -1
    // 四角拖动命中范围（像素）；值越大越容易点中角点
    private val cornerHitRadius = 64f
    private var lastTouchX = 0f
    private var lastTouchY = 0f
    /**
     * Lets ACTION_UP discard the snapshot pushed on ACTION_DOWN when the touch was only a tap.
     */
    private var didMoveDuringDrag = false

    fun setPenColor(penColor: Int) {
        this.penColor = penColor
    }

    /**
     * Resets rotation, strokes, history and mode before decoding a preview whose longest side is
     * at most 1440 px. A failed decode leaves previewBitmap null and the quad full.
     */
    fun loadImage(file: File, detectQuad: Boolean = true) {
        release()
        sourceFile = file
        rotationDegrees = 0
        strokes.clear()
        undoStack.clear()
        currentStroke = null
        mode = EditMode.CROP
        previewBitmap = decodeSampledBitmap(file, 1440)
        quadNorm = if (detectQuad) {
            previewBitmap?.let { detectDocumentQuad(it) } ?: fullQuad()
        } else {
            fullQuad()
        }
        invalidate()
    }

    fun release() {
        previewBitmap?.takeIf { !it.isRecycled }?.recycle()
        previewBitmap = null
    }

    fun canUndo(): Boolean = undoStack.isNotEmpty()

    /**
     * Pushes a snapshot even when the quad is already full, so this always adds one undo step.
     */
    fun resetToFullImage() {
        pushSnapshot()
        quadNorm = fullQuad()
        invalidate()
    }

    /**
     * Restores the latest snapshot without saving a redo entry. When the rotation differs, the
     * preview is decoded again from the file and rotated by the snapshot's absolute angle, instead
     * of being turned back from the current bitmap.
     */
    fun undo(): Boolean {
        if (undoStack.isEmpty()) return false
        val snapshot = undoStack.removeAt(undoStack.lastIndex)
        if (snapshot.rotationDegrees != rotationDegrees) {
            val file = sourceFile
            if (file != null) {
                // If this decode fails, previewBitmap becomes null and onDraw draws nothing, but
                // rotationDegrees is still restored.
                var rebuilt = decodeSampledBitmap(file, 1440)
                if (rebuilt != null && snapshot.rotationDegrees != 0) {
                    val matrix = Matrix().apply { postRotate(snapshot.rotationDegrees.toFloat()) }
                    val rotated = Bitmap.createBitmap(rebuilt, 0, 0, rebuilt.width, rebuilt.height, matrix, true)
                    // createBitmap can return its source unchanged, so the old bitmap is recycled
                    // only when a new one was made.
                    if (rotated != rebuilt) rebuilt.recycle()
                    rebuilt = rotated
                }
                previewBitmap?.takeIf { !it.isRecycled }?.recycle()
                previewBitmap = rebuilt
            }
            rotationDegrees = snapshot.rotationDegrees
        }
        quadNorm = cloneQuad(snapshot.quad)
        strokes.clear()
        strokes.addAll(cloneStrokes(snapshot.strokes))
        invalidate()
        return true
    }

    /**
     * Rotates clockwise by 90 degrees and remaps the quad and stroke points so they stay on the
     * same image content.
     */
    fun rotate90() {
        val bitmap = previewBitmap ?: return
        pushSnapshot()
        val matrix = Matrix().apply { postRotate(90f) }
        val rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
        if (rotated != bitmap) bitmap.recycle()
        previewBitmap = rotated
        rotationDegrees = (rotationDegrees + 90) % 360
        // Each point maps as (x, y) to (1 - y, x). For example, old top-left (0,0) goes to (1,0),
        // the new top-right.
        val old = quadNorm.map { PointF(1f - it.y, it.x) }
        // Reorders so index 0 is again the top-left. Old bottom-left (0,1) maps to (0,0), so it
        // becomes the first element.
        quadNorm = arrayOf(old[3], old[0], old[1], old[2])
        // Stroke points change in place. This is safe for undo because pushSnapshot copied them
        // above.
        strokes.forEach { stroke ->
            stroke.points.forEach { p ->
                val nx = 1f - p.y
                val ny = p.x
                p.set(nx, ny)
            }
        }
        invalidate()
    }

    /**
     * A quad within 0.005 of each full-image corner does not count as an edit.
     */
    fun hasEdits(): Boolean = rotationDegrees != 0 || !isFullQuad(quadNorm) || strokes.isNotEmpty()

    /**
     * Returns true only if the JPEG file exists with non-zero length afterwards. Any exception
     * during processing gives false.
     */
    fun exportEditedToFile(outputFile: File): Boolean {
        val source = sourceFile ?: return false
        if (!source.exists()) return false
        // Decodes at up to 2560 px longest side, finer than the 1440 px preview. Normalized
        // coordinates let the same edits apply.
        var bitmap = decodeSampledBitmap(source, 2560) ?: return false
        return try {
            if (rotationDegrees != 0) {
                val m = Matrix().apply { postRotate(rotationDegrees.toFloat()) }
                val rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, m, true)
                if (rotated != bitmap) bitmap.recycle()
                bitmap = rotated
            }
            // Strokes are drawn before the warp because their coordinates are relative to the
            // whole rotated image, not the cropped region.
            if (strokes.isNotEmpty()) {
                // Canvas needs a mutable bitmap, so an immutable decode is copied to ARGB_8888 and
                // the original is recycled.
                val mutable = if (bitmap.isMutable) {
                    bitmap
                } else {
                    bitmap.copy(Bitmap.Config.ARGB_8888, true)
                }.also {
                    if (it != bitmap) bitmap.recycle()
                }
                bitmap = mutable
                val canvas = Canvas(bitmap)
                val rect = RectF(0f, 0f, bitmap.width.toFloat(), bitmap.height.toFloat())
                drawStrokesOnRect(canvas, rect)
            }
            // When the quad is full, the warp is skipped and the rotated, annotated bitmap is
            // written as it is.
            val final = if (isFullQuad(quadNorm)) {
                bitmap
            } else {
                warpPerspectiveQuad(bitmap, quadNorm).also {
                    if (it != bitmap) bitmap.recycle()
                }
            }
            FileOutputStream(outputFile).use { out ->
                final.compress(Bitmap.CompressFormat.JPEG, 92, out)
                out.flush()
            }
            final.recycle()
            outputFile.exists() && outputFile.length() > 0
        } catch (_: Exception) {
            if (!bitmap.isRecycled) bitmap.recycle()
            false
        }
    }

    /**
     * Fits the bitmap inside padded space: 24 px on each side, 120 px above and 390 px reserved
     * below, each dimension at least 100. Example: a 1080x2000 view with a 1440x1080 bitmap gives
     * availableW 1032 and availableH 1490. scale = min(0.7167, 1.38) = 0.7167, so the draw size is
     * 1032x774 at left 24 and top 120 + (1490 - 774) / 2 = 478.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val bitmap = previewBitmap ?: return
        if (width <= 0 || height <= 0 || bitmap.width <= 0 || bitmap.height <= 0) return
        val sidePadding = 24f
        val verticalPadding = 120f
        val controlsReserve = 390f
        val availableW = max(100f, width - sidePadding * 2)
        val availableH = max(100f, height - verticalPadding - controlsReserve)
        val scale = min(availableW / bitmap.width, availableH / bitmap.height)
        val drawW = bitmap.width * scale
        val drawH = bitmap.height * scale
        val left = (width - drawW) / 2f
        val top = verticalPadding + (availableH - drawH) / 2f
        imageDisplayRect.set(left, top, left + drawW, top + drawH)
        canvas.drawBitmap(bitmap, null, imageDisplayRect, bitmapPaint)
        drawStrokesOnRect(canvas, imageDisplayRect)
        // Outside CROP mode, the darkened overlay still shows when a crop is set, so the chosen
        // region stays visible.
        if (mode == EditMode.CROP || !isFullQuad(quadNorm)) {
            drawQuadOverlay(canvas)
        }
    }

    /**
     * Returning false on ACTION_DOWN means the view receives no further events for that gesture.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (previewBitmap == null) return false
        if (imageDisplayRect.width() <= 0f || imageDisplayRect.height() <= 0f) return false
        return when (mode) {
            EditMode.VIEW -> false
            EditMode.CROP -> handleQuadTouch(event)
            EditMode.PEN -> handlePenTouch(event)
        }
    }

    /**
     * ACTION_DOWN pushes a snapshot only when hitTestQuad found a corner or the quad interior.
     * Otherwise it returns false and the gesture is left to others.
     */
    private fun handleQuadTouch(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                activeCornerIndex = hitTestQuad(event.x, event.y)
                lastTouchX = event.x
                lastTouchY = event.y
                didMoveDuringDrag = false
                if (activeCornerIndex != -1) {
                    pushSnapshot()
                    return true
                }
                return false
            }
            MotionEvent.ACTION_MOVE -> {
                if (activeCornerIndex == -1) return false
                // Pixel deltas become fractions of the displayed image. A 50 px move on a 1032 px
                // wide rect is about 0.048.
                val dx = (event.x - lastTouchX) / imageDisplayRect.width()
                val dy = (event.y - lastTouchY) / imageDisplayRect.height()
                lastTouchX = event.x
                lastTouchY = event.y
                didMoveDuringDrag = true

                // A corner move that would make the quad invalid is dropped entirely. The last
                // touch position still advances, so that movement is lost rather than saved for
                // later.
                if (activeCornerIndex in 0..3) {
                    val next = cloneQuad(quadNorm)
                    next[activeCornerIndex].x = (next[activeCornerIndex].x + dx).coerceIn(0f, 1f)
                    next[activeCornerIndex].y = (next[activeCornerIndex].y + dy).coerceIn(0f, 1f)
                    if (isValidConvexQuad(next)) {
                        quadNorm = next
                        invalidate()
                    }
                } else if (activeCornerIndex == 4) {
                    // Limits the translation so the quad's bounding box stays in 0..1. For
                    // example, with minX 0.1 and maxX 0.9, a dx of 0.2 is clamped to 0.1.
                    val minX = quadNorm.minOf { it.x }
                    val maxX = quadNorm.maxOf { it.x }
                    val minY = quadNorm.minOf { it.y }
                    val maxY = quadNorm.maxOf { it.y }
                    val moveX = dx.coerceIn(-minX, 1f - maxX)
                    val moveY = dy.coerceIn(-minY, 1f - maxY)
                    quadNorm.forEach { p ->
                        p.offset(moveX, moveY)
                    }
                    invalidate()
                }
                return true
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // A tap with no movement removes the snapshot pushed on ACTION_DOWN, so taps do
                // not add no-op undo steps.
                if (!didMoveDuringDrag && activeCornerIndex != -1 && undoStack.isNotEmpty()) {
                    undoStack.removeAt(undoStack.lastIndex)
                }
                activeCornerIndex = -1
                return true
            }
        }
        return false
    }

    /**
     * Coordinates are clamped to 0..1, so a stroke that leaves the image continues along its edge.
     * A stroke can only start on a touch inside the image.
     */
    private fun handlePenTouch(event: MotionEvent): Boolean {
        val xNorm = ((event.x - imageDisplayRect.left) / imageDisplayRect.width()).coerceIn(0f, 1f)
        val yNorm = ((event.y - imageDisplayRect.top) / imageDisplayRect.height()).coerceIn(0f, 1f)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                if (!imageDisplayRect.contains(event.x, event.y)) return false
                currentStroke = PenStroke(
                    color = penColor,
                    widthRatio = 0.008f,
                    points = mutableListOf(PointF(xNorm, yNorm))
                )
                invalidate()
                return true
            }
            MotionEvent.ACTION_MOVE -> {
                val stroke = currentStroke ?: return false
                val last = stroke.points.lastOrNull()
                // Adds a point only when the summed x and y change exceeds 0.004. On a 1032 px
                // wide image, that is about 4 px horizontally.
                if (last == null || abs(xNorm - last.x) + abs(yNorm - last.y) > 0.004f) {
                    stroke.points.add(PointF(xNorm, yNorm))
                    invalidate()
                }
                return true
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // The snapshot is taken on release, before the stroke is added, so one undo
                // removes the whole stroke.
                currentStroke?.let {
                    if (it.points.isNotEmpty()) {
                        pushSnapshot()
                        strokes.add(it)
                    }
                }
                currentStroke = null
                invalidate()
                return true
            }
        }
        return false
    }

    /**
     * Converts the quad to view pixels, dims everything outside it, outlines it, and in CROP mode
     * adds a thirds grid and corner handles.
     */
    private fun drawQuadOverlay(canvas: Canvas) {
        val pts = Array(4) { idx ->
            PointF(
                imageDisplayRect.left + quadNorm[idx].x * imageDisplayRect.width(),
                imageDisplayRect.top + quadNorm[idx].y * imageDisplayRect.height()
            )
        }
        // The even-odd fill of the image rect plus the quad shades only the area between them, so
        // the quad interior stays clear.
        val outside = Path().apply {
            fillType = Path.FillType.EVEN_ODD
            addRect(imageDisplayRect, Path.Direction.CW)
            moveTo(pts[0].x, pts[0].y)
            lineTo(pts[1].x, pts[1].y)
            lineTo(pts[2].x, pts[2].y)
            lineTo(pts[3].x, pts[3].y)
            close()
        }
        canvas.drawPath(outside, overlayPaint)

        val quadPath = Path().apply {
            moveTo(pts[0].x, pts[0].y)
            lineTo(pts[1].x, pts[1].y)
            lineTo(pts[2].x, pts[2].y)
            lineTo(pts[3].x, pts[3].y)
            close()
        }
        canvas.drawPath(quadPath, cropBorderPaint)

        if (mode == EditMode.CROP) {
            listOf(1f / 3f, 2f / 3f).forEach { t ->
                val leftLine = lerp(pts[0], pts[1], t)
                val leftLineBottom = lerp(pts[3], pts[2], t)
                canvas.drawLine(leftLine.x, leftLine.y, leftLineBottom.x, leftLineBottom.y, gridPaint)

                // Joins matching fractions along the left edge (0 to 3) and the right edge (1 to
                // 2).
                val topLine = lerp(pts[0], pts[3], t)
                val bottomLine = lerp(pts[1], pts[2], t)
                canvas.drawLine(topLine.x, topLine.y, bottomLine.x, bottomLine.y, gridPaint)
            }

            pts.forEach { point ->
                canvas.drawCircle(point.x, point.y, 18f, cornerFillPaint)
                canvas.drawCircle(point.x, point.y, 18f, cornerStrokePaint)
            }
        }
    }

    /**
     * Used both for the on-screen rect and for the full export bitmap, so stroke width scales with
     * the target. Width is max(4, larger side * widthRatio): 1032 * 0.008 = 8.3 px on screen and
     * 2560 * 0.008 = 20.5 px on export. The in-progress stroke is included so it shows while
     * drawing.
     */
    private fun drawStrokesOnRect(canvas: Canvas, rect: RectF) {
        val shortSide = max(rect.width(), rect.height())
        val all = if (currentStroke != null) strokes + currentStroke!! else strokes
        all.forEach { stroke ->
            if (stroke.points.isEmpty()) return@forEach
            strokePaint.color = stroke.color
            strokePaint.strokeWidth = max(4f, shortSide * stroke.widthRatio)
            // A single-point stroke from a tap is drawn as a dot using the round cap.
            if (stroke.points.size == 1) {
                val p = stroke.points[0]
                canvas.drawPoint(
                    rect.left + p.x * rect.width(),
                    rect.top + p.y * rect.height(),
                    strokePaint
                )
                return@forEach
            }
            val path = Path()
            val firstPoint = stroke.points[0]
            path.moveTo(
                rect.left + firstPoint.x * rect.width(),
                rect.top + firstPoint.y * rect.height()
            )
            // Smooths the stroke: each interior point is a quadratic control point whose curve
            // ends at the midpoint to the next point. A final line reaches the last point. With
            // two points the loop does not run and a straight line is drawn.
            for (index in 1 until stroke.points.lastIndex) {
                val p1 = stroke.points[index]
                val p2 = stroke.points[index + 1]
                val x1 = rect.left + p1.x * rect.width()
                val y1 = rect.top + p1.y * rect.height()
                val x2 = rect.left + p2.x * rect.width()
                val y2 = rect.top + p2.y * rect.height()
                path.quadTo(x1, y1, (x1 + x2) / 2f, (y1 + y2) / 2f)
            }
            val last = stroke.points.last()
            path.lineTo(
                rect.left + last.x * rect.width(),
                rect.top + last.y * rect.height()
            )
            canvas.drawPath(path, strokePaint)
        }
    }

    /**
     * Picks the nearest corner within 64 px, with ties going to the later index because of <=. If
     * no corner is that close, a touch inside the quad returns 4, and anything else returns -1.
     */
    private fun hitTestQuad(x: Float, y: Float): Int {
        var nearest = -1
        var nearestDist = cornerHitRadius
        for (i in 0..3) {
            val ax = imageDisplayRect.left + quadNorm[i].x * imageDisplayRect.width()
            val ay = imageDisplayRect.top + quadNorm[i].y * imageDisplayRect.height()
            val d = kotlin.math.hypot((x - ax).toDouble(), (y - ay).toDouble()).toFloat()
            if (d <= nearestDist) {
                nearestDist = d
                nearest = i
            }
        }
        if (nearest != -1) return nearest
        val normX = (x - imageDisplayRect.left) / imageDisplayRect.width()
        val normY = (y - imageDisplayRect.top) / imageDisplayRect.height()
        if (pointInQuad(PointF(normX, normY), quadNorm)) return 4
        return -1
    }

    private fun fullQuad(): Array<PointF> = arrayOf(
        PointF(0f, 0f),
        PointF(1f, 0f),
        PointF(1f, 1f),
        PointF(0f, 1f)
    )

    /**
     * Stores deep copies of rotation, quad and strokes, then trims the stack from the oldest end.
     */
    private fun pushSnapshot() {
        undoStack.add(
            EditorSnapshot(
                rotationDegrees = rotationDegrees,
                quad = cloneQuad(quadNorm),
                strokes = cloneStrokes(strokes)
            )
        )
        if (undoStack.size > maxHistorySteps) {
            undoStack.removeAt(0)
        }
    }

    private fun cloneQuad(src: Array<PointF>): Array<PointF> = Array(4) { idx -> PointF(src[idx].x, src[idx].y) }

    private fun cloneStrokes(src: List<PenStroke>): MutableList<PenStroke> {
        val out = mutableListOf<PenStroke>()
        src.forEach { stroke ->
            out.add(
                PenStroke(
                    color = stroke.color,
                    widthRatio = stroke.widthRatio,
                    points = stroke.points.map { p -> PointF(p.x, p.y) }.toMutableList()
                )
            )
        }
        return out
    }

    /**
     * Each coordinate must lie within 0.005 of its full-image corner, in top-left, top-right,
     * bottom-right, bottom-left order.
     */
    private fun isFullQuad(quad: Array<PointF>): Boolean {
        return quad[0].x < 0.005f && quad[0].y < 0.005f &&
            quad[1].x > 0.995f && quad[1].y < 0.005f &&
            quad[2].x > 0.995f && quad[2].y > 0.995f &&
            quad[3].x < 0.005f && quad[3].y > 0.995f
    }

    /**
     * Rejects quads with any edge shorter than 0.08 in normalized units. It also rejects them when
     * consecutive edge cross products are near zero or change sign, meaning a straight or concave
     * corner or a twisted shape. Finally, the area must be at least 0.04, for example a 0.2 by 0.2
     * square exactly.
     */
    private fun isValidConvexQuad(quad: Array<PointF>): Boolean {
        for (i in 0..3) {
            val curr = quad[i]
            val next = quad[(i + 1) % 4]
            val edge = kotlin.math.hypot((next.x - curr.x).toDouble(), (next.y - curr.y).toDouble())
            if (edge < 0.08) return false
        }

        var sign = 0f
        for (i in 0..3) {
            val a = quad[i]
            val b = quad[(i + 1) % 4]
            val c = quad[(i + 2) % 4]
            val cross = (b.x - a.x) * (c.y - b.y) - (b.y - a.y) * (c.x - b.x)
            if (abs(cross) < 0.00001f) return false
            if (sign == 0f) {
                sign = cross
            } else if (sign * cross < 0f) {
                return false
            }
        }

        return quadArea(quad) >= 0.04f
    }

    /**
     * Shoelace formula, so the full quad has area 1.
     */
    private fun quadArea(quad: Array<PointF>): Float {
        var area = 0f
        for (i in 0..3) {
            val p1 = quad[i]
            val p2 = quad[(i + 1) % 4]
            area += p1.x * p2.y - p2.x * p1.y
        }
        return abs(area) * 0.5f
    }

    /**
     * Output size comes from the longer of each pair of opposite edges in source pixels, at least
     * 16. If either side exceeds 2560, both are scaled down proportionally. setPolyToPoly then
     * maps the four quad corners onto the output rectangle's corners.
     */
    private fun warpPerspectiveQuad(bitmap: Bitmap, quad: Array<PointF>): Bitmap {
        val w = bitmap.width.toFloat()
        val h = bitmap.height.toFloat()
        val tl = PointF(quad[0].x * w, quad[0].y * h)
        val tr = PointF(quad[1].x * w, quad[1].y * h)
        val br = PointF(quad[2].x * w, quad[2].y * h)
        val bl = PointF(quad[3].x * w, quad[3].y * h)

        val outW = max(
            kotlin.math.hypot((tr.x - tl.x).toDouble(), (tr.y - tl.y).toDouble()),
            kotlin.math.hypot((br.x - bl.x).toDouble(), (br.y - bl.y).toDouble())
        ).toInt().coerceAtLeast(16)
        val outH = max(
            kotlin.math.hypot((bl.x - tl.x).toDouble(), (bl.y - tl.y).toDouble()),
            kotlin.math.hypot((br.x - tr.x).toDouble(), (br.y - tr.y).toDouble())
        ).toInt().coerceAtLeast(16)

        val maxSide = max(outW, outH)
        val limit = 2560
        val scale = if (maxSide > limit) limit.toFloat() / maxSide else 1f
        val finalW = (outW * scale).toInt().coerceAtLeast(16)
        val finalH = (outH * scale).toInt().coerceAtLeast(16)

        val src = floatArrayOf(
            tl.x, tl.y,
            tr.x, tr.y,
            br.x, br.y,
            bl.x, bl.y
        )
        val dst = floatArrayOf(
            0f, 0f,
            finalW.toFloat(), 0f,
            finalW.toFloat(), finalH.toFloat(),
            0f, finalH.toFloat()
        )
        val matrix = Matrix()
        matrix.setPolyToPoly(src, 0, dst, 0, 4)
        val out = Bitmap.createBitmap(finalW, finalH, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(out)
        canvas.drawBitmap(bitmap, matrix, Paint(Paint.FILTER_BITMAP_FLAG or Paint.ANTI_ALIAS_FLAG))
        return out
    }

    /**
     * Finds a likely document outline on a small grayscale copy. Edge pixels are kept where |gx| +
     * |gy| exceeds 95, and the four extreme edge points become the corners. The result is accepted
     * only if it is convex and covers between 0.18 and 0.92 of the image. Too few edges or any
     * exception returns the full quad.
     */
    private fun detectDocumentQuad(bitmap: Bitmap): Array<PointF> {
        return try {
            val maxDim = 200f
            // Shrinks the longest side to about 200 px and never upscales. For example, 1440x1080
            // gives scale 0.139 and a 200x150 sample.
            val scale = min(maxDim / bitmap.width, maxDim / bitmap.height).coerceAtMost(1f)
            val w = (bitmap.width * scale).toInt().coerceAtLeast(32)
            val h = (bitmap.height * scale).toInt().coerceAtLeast(32)
            val small = Bitmap.createScaledBitmap(bitmap, w, h, true)
            val pixels = IntArray(w * h)
            small.getPixels(pixels, 0, w, 0, 0, w, h)
            if (small != bitmap) small.recycle()

            // Integer luminance with weights 30, 59 and 11 out of 100.
            val gray = IntArray(pixels.size) { idx ->
                val p = pixels[idx]
                val r = (p shr 16) and 0xFF
                val g = (p shr 8) and 0xFF
                val b = p and 0xFF
                (r * 30 + g * 59 + b * 11) / 100
            }

            val points = ArrayList<PointF>()
            val border = 2
            // A 2% margin, at least 2 px, keeps every 3x3 neighbor index inside the array and
            // ignores the image border.
            val marginX = (w * 0.02f).toInt().coerceAtLeast(border)
            val marginY = (h * 0.02f).toInt().coerceAtLeast(border)
            val threshold = 95

            // Sobel 边缘检测
            for (y in marginY until (h - marginY)) {
                for (x in marginX until (w - marginX)) {
                    val center = y * w + x
                    val gx = -gray[center - w - 1] + gray[center - w + 1] -
                        2 * gray[center - 1] + 2 * gray[center + 1] -
                        gray[center + w - 1] + gray[center + w + 1]
                    val gy = -gray[center - w - 1] - 2 * gray[center - w] - gray[center - w + 1] +
                        gray[center + w - 1] + 2 * gray[center + w] + gray[center + w + 1]
                    val mag = kotlin.math.abs(gx) + kotlin.math.abs(gy)
                    if (mag > threshold) {
                        points.add(PointF(x.toFloat(), y.toFloat()))
                    }
                }
            }

            if (points.size < 40) return fullQuad()

            var tl = points[0]
            var tr = points[0]
            var br = points[0]
            var bl = points[0]
            var minSum = Int.MAX_VALUE
            var maxSum = Int.MIN_VALUE
            var minDiff = Int.MAX_VALUE
            var maxDiff = Int.MIN_VALUE
            // The top-left corner has the smallest x+y and the bottom-right the largest. The
            // top-right has the largest x−y and the bottom-left the smallest. For example, (10,5)
            // scores sum 15 and diff 5.
            points.forEach { p ->
                val x = p.x.toInt()
                val y = p.y.toInt()
                val sum = x + y
                val diff = x - y
                if (sum < minSum) {
                    minSum = sum
                    tl = PointF(x.toFloat(), y.toFloat())
                }
                if (sum > maxSum) {
                    maxSum = sum
                    br = PointF(x.toFloat(), y.toFloat())
                }
                if (diff > maxDiff) {
                    maxDiff = diff
                    tr = PointF(x.toFloat(), y.toFloat())
                }
                if (diff < minDiff) {
                    minDiff = diff
                    bl = PointF(x.toFloat(), y.toFloat())
                }
            }

            // Divides by the sample size to get fractions, which apply to the preview because the
            // aspect ratio is nearly preserved.
            val quad = arrayOf(
                PointF(tl.x / w, tl.y / h),
                PointF(tr.x / w, tr.y / h),
                PointF(br.x / w, br.y / h),
                PointF(bl.x / w, bl.y / h)
            )
            val area = quadArea(quad)
            if (!isValidConvexQuad(quad) || area < 0.18f || area > 0.92f) {
                fullQuad()
            } else {
                quad
            }
        } catch (_: Exception) {
            fullQuad()
        }
    }

    /**
     * First reads only the dimensions, then doubles the sample size until the longest side fits.
     * Example: 6000 px with maxSize 2560 gives 2 and then 4, so the result is 1500 px. Returns
     * null if decoding throws or BitmapFactory cannot decode the file.
     */
    private fun decodeSampledBitmap(file: File, maxSize: Int): Bitmap? {
        return try {
            val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            BitmapFactory.decodeFile(file.absolutePath, bounds)
            var sample = 1
            val longest = max(bounds.outWidth, bounds.outHeight)
            while (longest / sample > maxSize) sample *= 2
            val opts = BitmapFactory.Options().apply { inSampleSize = sample }
            BitmapFactory.decodeFile(file.absolutePath, opts)
        } catch (_: Exception) {
            null
        }
    }

    private fun lerp(a: PointF, b: PointF, t: Float): PointF = PointF(
        a.x + (b.x - a.x) * t,
        a.y + (b.y - a.y) * t
    )

    /**
     * Even-odd ray casting: it flips inside each time a horizontal ray from p crosses an edge. The
     * tiny term added to the denominator keeps the division finite.
     */
    private fun pointInQuad(p: PointF, quad: Array<PointF>): Boolean {
        var inside = false
        var j = quad.lastIndex
        for (i in quad.indices) {
            val a = quad[i]
            val b = quad[j]
            val intersects =
                ((a.y > p.y) != (b.y > p.y)) &&
                    (p.x < (b.x - a.x) * (p.y - a.y) / ((b.y - a.y) + 0.000001f) + a.x)
            if (intersects) inside = !inside
            j = i
        }
        return inside
    }
}
