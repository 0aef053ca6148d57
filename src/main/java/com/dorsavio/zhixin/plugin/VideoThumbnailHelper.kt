package com.dorsavio.zhixin.plugin

import android.content.Context
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.media.ThumbnailUtils
import android.net.Uri
import android.os.Build
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import android.util.Log
import android.util.Size
import app.tauri.plugin.Invoke
import app.tauri.plugin.JSObject
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.UUID
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlin.math.max

/**
 * Stateless helper that turns a video path or URI into a JPEG thumbnail in the app cache and
 * reports the result through a plugin Invoke; all decoding work runs on the private single-thread
 * executor.
 */
object VideoThumbnailHelper {

    /**
     * Result of sampling one frame: score mixes brightness and colourfulness, and isAcceptable is
     * what stops the search over candidate timestamps in getVideoThumbnail.
     */
    data class FrameQuality(
        val score: Float,
        val avgLuma: Float,
        val maxLuma: Int,
        val avgColorDiff: Float,
        val isAcceptable: Boolean
    )

    /**
     * One worker thread, so thumbnail requests run one after another and never block the caller's
     * thread.
     */
    private val executor: ExecutorService = Executors.newSingleThreadExecutor()

    // Samples a 16x16 grid over the central region of the frame to reject black or flat frames.
    private fun evaluateFrameQuality(bitmap: Bitmap): FrameQuality {
        val w = bitmap.width
        val h = bitmap.height
        if (w <= 0 || h <= 0) {
            return FrameQuality(
                score = 0f,
                avgLuma = 0f,
                maxLuma = 0,
                avgColorDiff = 0f,
                isAcceptable = false
            )
        }

        /**
         * The central 76% on each axis is sampled, skipping borders and letterbox bars; for a
         * 1920-wide frame left is 230 and right is 1689.
         */
        val left = (w * 0.12f).toInt().coerceAtLeast(0)
        val right = (w * 0.88f).toInt().coerceAtMost(w - 1)
        val top = (h * 0.12f).toInt().coerceAtLeast(0)
        val bottom = (h * 0.88f).toInt().coerceAtMost(h - 1)

        /**
         * Step is a sixteenth of the span, at least 1; with 1920 width xStep is 91, giving x =
         * 230, 321, … 1686, which is 17 columns, so about 17x17 pixels are read.
         */
        val xStep = ((right - left) / 16).coerceAtLeast(1)
        val yStep = ((bottom - top) / 16).coerceAtLeast(1)

        var count = 0
        var sumLuma = 0L
        var sumColorDiff = 0L
        var maxLuma = 0

        var y = top
        while (y <= bottom) {
            var x = left
            while (x <= right) {
                val p = bitmap.getPixel(x, y)
                val r = (p shr 16) and 0xFF
                val g = (p shr 8) and 0xFF
                val b = p and 0xFF
                // The integer weights add up to 256, so the shift keeps luma in 0..255; pure white
                // gives 255.
                val luma = (r * 77 + g * 150 + b * 29) shr 8
                sumLuma += luma
                if (luma > maxLuma) maxLuma = luma
                // Grey pixels add 0 and strongly coloured ones up to 510, so this measures
                // saturation rather than brightness.
                sumColorDiff += kotlin.math.abs(r - g) + kotlin.math.abs(g - b) + kotlin.math.abs(b - r)
                count++
                x += xStep
            }
            y += yStep
        }

        if (count == 0) {
            return FrameQuality(0f, 0f, 0, 0f, false)
        }

        val avgLuma = sumLuma.toFloat() / count
        val avgColorDiff = sumColorDiff.toFloat() / count
        val score = avgLuma * 0.6f + avgColorDiff * 0.4f

        /**
         * Dark with no bright spot, or dark and nearly grey, counts as black; for example avgLuma
         * 20 with maxLuma 40 is rejected even though its score passes nothing else.
         */
        val isBlackLike =
            (avgLuma < 18f && maxLuma < 48) || (avgLuma < 22f && avgColorDiff < 8f)
        /**
         * Any one bright average, good score or single highlight is enough; avgLuma 30 passes
         * regardless of colour.
         */
        val hasEnoughContrast = avgLuma >= 28f || score >= 25f || maxLuma >= 85
        val acceptable = !isBlackLike && hasEnoughContrast

        return FrameQuality(score, avgLuma, maxLuma, avgColorDiff, acceptable)
    }

    fun getVideoThumbnail(
        context: Context,
        videoPath: String?,
        timeSeconds: Double?,
        invoke: Invoke
    ) {
        // Checked before scheduling so a missing path is rejected at once without using the
        // worker.
        if (videoPath.isNullOrBlank()) {
            invoke.reject("videoPath is required")
            return
        }
        // Every bitmap and native handle is declared outside the try so the finally block can
        // release whatever was created before a failure.
        executor.execute {
            var inputPath = videoPath.trim()
            var retriever: MediaMetadataRetriever? = null
            var fd: ParcelFileDescriptor? = null
            var inputStream: FileInputStream? = null
            var frame: Bitmap? = null
            var bestVisibleFrame: Bitmap? = null
            var scaled: Bitmap? = null

            try {
                if (inputPath.startsWith("file://")) {
                    inputPath = try {
                        // If parsing fails or yields no path, the scheme prefix is removed from
                        // the raw string instead.
                        Uri.parse(inputPath).path ?: inputPath.removePrefix("file://")
                    } catch (_: Throwable) {
                        inputPath.removePrefix("file://")
                    }
                }

                retriever = MediaMetadataRetriever()

                when {
                    inputPath.startsWith("content://") || inputPath.startsWith("content:") -> {
                        val uri = Uri.parse(inputPath)
                        // A null descriptor falls back to letting the retriever resolve the URI
                        // itself.
                        fd = context.contentResolver.openFileDescriptor(uri, "r")
                        if (fd != null) {
                            retriever.setDataSource(fd.fileDescriptor)
                        } else {
                            retriever.setDataSource(context, uri)
                        }
                    }

                    inputPath.startsWith("http://") || inputPath.startsWith("https://") -> {
                        retriever.setDataSource(inputPath, HashMap())
                    }

                    else -> {
                        val file = File(inputPath)
                        if (!file.exists()) {
                            invoke.reject("Video file does not exist: $inputPath")
                            return@execute
                        }
                        // The stream stays open until the finally block because the retriever
                        // reads through its descriptor.
                        inputStream = FileInputStream(file)
                        retriever.setDataSource(inputStream.fd, 0, file.length())
                    }
                }

                val durationMs = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLongOrNull() ?: 0L
                val durationUs = durationMs * 1000L
                // Candidate timestamps in microseconds, tried in insertion order.
                val timesUs = linkedSetOf<Long>()

                // A caller-supplied time is tried first; 2.5 s becomes 2,500,000 µs.
                if (timeSeconds != null && timeSeconds > 0) {
                    timesUs.add((timeSeconds * 1_000_000L).toLong())
                }

                listOf(100_000L, 500_000L, 1_000_000L, 1_500_000L, 2_000_000L, 3_000_000L).forEach { candidate ->
                    if (durationUs <= 0L || candidate < durationUs) {
                        timesUs.add(candidate)
                    }
                }

                if (durationUs > 3_000_000L) {
                    timesUs.add((durationUs * 0.15).toLong())
                    timesUs.add((durationUs * 0.3).toLong())
                    timesUs.add((durationUs * 0.5).toLong())
                }

                // Reached only for very short clips, such as 80 ms with no caller time, where
                // every fixed offset is past the end.
                if (timesUs.isEmpty()) {
                    timesUs.add(100_000L)
                }
                var bestScore = -1f
                for (timeUs in timesUs) {
                    // Each timestamp tries the nearest sync frame, then the exact closest frame;
                    // failures are swallowed so one bad timestamp only skips that candidate.
                    val candidateBitmap = (try {
                        retriever.getFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_CLOSEST_SYNC)
                    } catch (_: Throwable) {
                        null
                    }) ?: (try {
                        retriever.getFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_CLOSEST)
                    } catch (_: Throwable) {
                        null
                    }) ?: continue

                    val quality = evaluateFrameQuality(candidateBitmap)
                    if (quality.isAcceptable) {
                        frame = candidateBitmap
                        break
                    }

                    // Only the highest-scoring rejected frame is kept; the one it replaces, or the
                    // new one if it scores lower, is recycled at once so at most one spare bitmap
                    // is held.
                    if (quality.score > bestScore) {
                        bestScore = quality.score
                        safeRecycle(bestVisibleFrame)
                        bestVisibleFrame = candidateBitmap
                    } else {
                        safeRecycle(candidateBitmap)
                    }
                }

                if (frame == null) {
                    frame = bestVisibleFrame
                }
                // When an acceptable frame ended the loop, the held fallback is no longer needed.
                if (frame != null && bestVisibleFrame != null && frame !== bestVisibleFrame) {
                    safeRecycle(bestVisibleFrame)
                    bestVisibleFrame = null
                }

                if (frame == null) {
                    // Fallbacks are tried in order: the retriever's default frame, then SDK-gated
                    // calls, then file-path-based utilities.
                    frame = retriever.frameAtTime
                }

                if (frame == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                    frame = try { retriever.getScaledFrameAtTime(-1, MediaMetadataRetriever.OPTION_CLOSEST_SYNC, 512, 512) } catch (_: Throwable) { null }
                }

                if (frame == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    frame = try { retriever.getFrameAtIndex(0) } catch (_: Throwable) { null }
                }

                val isContentUri = inputPath.startsWith("content://") || inputPath.startsWith("content:")
                // The last two fallbacks take a file path, so they are skipped for content URIs.
                if (frame == null && !isContentUri) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        frame = try {
                            ThumbnailUtils.createVideoThumbnail(File(inputPath), Size(512, 512), null)
                        } catch (_: Throwable) { null }
                    }

                    if (frame == null) {
                        @Suppress("DEPRECATION")
                        frame = try {
                            ThumbnailUtils.createVideoThumbnail(inputPath, MediaStore.Images.Thumbnails.MINI_KIND)
                        } catch (_: Throwable) { null }
                    }
                }

                if (frame == null) {
                    invoke.reject("Failed to retrieve frame from video")
                    return@execute
                }

                val raw: Bitmap = frame
                scaled = raw

                var result: Bitmap = raw
                val rawWidth = raw.width.toFloat()
                val rawHeight = raw.height.toFloat()
                // Only frames over 720 on a side are shrunk, keeping aspect ratio; 1920x1080 gives
                // scale 0.375 and 720x405.
                if (rawWidth > 720f || rawHeight > 720f) {
                    val scale = minOf(720f / rawWidth, 720f / rawHeight)
                    val scaledWidth = max(1, Math.round(rawWidth * scale))
                    val scaledHeight = max(1, Math.round(rawHeight * scale))
                    val resizedBitmap = Bitmap.createScaledBitmap(raw, scaledWidth, scaledHeight, true)

                    // createScaledBitmap can return the same object, so the original is recycled
                    // only when a new bitmap was made, and the matching references are cleared.
                    if (resizedBitmap !== raw) {
                        safeRecycle(raw)
                        if (raw === frame) {
                            frame = null
                        }
                        if (raw === bestVisibleFrame) {
                            bestVisibleFrame = null
                        }
                    }
                    result = resizedBitmap
                    scaled = resizedBitmap
                }

                val thumbDir = File(context.cacheDir, "thumbnails")
                if (!thumbDir.exists()) {
                    thumbDir.mkdirs()
                }
                // Timestamp plus the first eight UUID characters keeps names distinct when several
                // thumbnails are written in the same millisecond.
                val file = File(
                    thumbDir,
                    "thumb_${System.currentTimeMillis()}_${UUID.randomUUID().toString().substring(0, 8)}.jpg"
                )
                FileOutputStream(file).use { out ->
                    result.compress(Bitmap.CompressFormat.JPEG, 85, out)
                    out.flush()
                }

                // Dimensions are read before result is recycled.
                val width = result.width
                val height = result.height
                safeRecycle(result)

                val ret = JSObject()
                ret.put("path", file.absolutePath)
                ret.put("width", width)
                ret.put("height", height)
                invoke.resolve(ret)
            } catch (e: Throwable) {
                Log.e("VideoThumbnailHelper", "Failed to get video thumbnail for $inputPath", e)
                invoke.reject(e.message ?: "Failed to get video thumbnail")
            } finally {
                // Several of these may point at the same or an already recycled bitmap;
                // safeRecycle tolerates both, so recycling all of them is harmless.
                safeRecycle(frame)
                safeRecycle(bestVisibleFrame)
                safeRecycle(scaled)
                // Each close is isolated so one failure does not stop the others from running.
                try { retriever?.release() } catch (_: Throwable) { }
                try { inputStream?.close() } catch (_: Throwable) { }
                try { fd?.close() } catch (_: Throwable) { }
            }
        }
    }

    /**
     * Ignores null and already recycled bitmaps and swallows any error, so it can be called
     * repeatedly on overlapping references.
     */
    private fun safeRecycle(bitmap: Bitmap?) {
        try {
            if (bitmap != null && !bitmap.isRecycled) {
                bitmap.recycle()
            }
        } catch (_: Throwable) { }
    }
}
