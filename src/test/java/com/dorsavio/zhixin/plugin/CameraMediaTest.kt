/*
 * Drives ZhixinPlugin's camera, media and file commands under Robolectric and checks what each one
 * answers to the page. Each test calls a command by reflection through call(), which wraps the
 * name and JSON arguments in an Invoke whose callback appends (ok, payload) to the shared answers
 * list; lastAnswer() idles the main looper until an answer has arrived. Commands that start a
 * screen are followed by building that activity from its recorded intent, acting on it, and
 * handing its result back with receiveResult so the plugin can answer. setUp clears FileProvider's
 * cached roots and makes a fresh host activity and plugin for every test.
 */
package com.dorsavio.zhixin.plugin

import android.Manifest
import android.app.Activity
import android.content.ClipData
import android.content.Context
import android.content.ContentUris
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.provider.MediaStore
import android.util.Size
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.camera.core.ImageCapture
import androidx.core.content.FileProvider
import app.tauri.plugin.Invoke
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.StreamConfigurationMapBuilder
import org.robolectric.shadows.util.DataSource
import java.io.ByteArrayOutputStream
import java.io.File

/**
 * NATIVE graphics makes bitmaps really encode and decode pixels, which the editor and thumbnail
 * tests read back; xxhdpi is three pixels per dp, so the 360dp-wide screen is 1080 px wide.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
class CameraMediaTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var host: ComponentActivity
    private lateinit var plugin: ZhixinPlugin
    /**
     * Answers in arrival order as (ok, payload); callbacks may come from worker threads, so call()
     * adds under a lock, and only tests clear the list.
     */
    private val answers = mutableListOf<Pair<Boolean, String>>()

    @Before
    fun setUp() {
        // FileProvider keeps each authority's roots for the process; each test has its own data folder.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        host = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        plugin = ZhixinPlugin(host)
    }

    /**
     * Looks up the public method named after the command that takes one Invoke, so an unknown
     * command name throws NoSuchMethodException; the return value of the command is ignored and
     * only the callback counts.
     */
    private fun call(command: String, json: String = "{}") =
        ZhixinPlugin::class.java.getMethod(command, Invoke::class.java)
            .invoke(plugin, Invoke(command, json) { ok, payload -> synchronized(answers) { answers.add(ok to payload) } })

    /** Runs the main looper, with time for the app's worker threads, until [done]. */
    private fun waitFor(rounds: Int = 100, done: () -> Boolean) {
        // Each round idles the main looper once, checks done, then sleeps 50 ms, so the default
        // 100 rounds wait about 5 s; when rounds run out it returns quietly and the caller's
        // assertion reports the failure.
        for (i in 0 until rounds) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(50)
        }
    }

    /**
     * If no answer came in time, answers.last() throws NoSuchElementException.
     */
    private fun lastAnswer(): Pair<Boolean, String> { waitFor { answers.isNotEmpty() }; return answers.last() }

    /**
     * Depth-first in child index order; leaves that are not TextViews are dropped, and buttons
     * count because they are TextViews.
     */
    private fun texts(v: View): List<TextView> =
        if (v is ViewGroup) (0 until v.childCount).flatMap { texts(v.getChildAt(it)) } else listOfNotNull(v as? TextView)

    /**
     * Matches the whole label exactly and throws when no view carries it.
     */
    private fun button(activity: Activity, text: String) = texts(activity.window.decorView).first { it.text == text }

    private fun jpeg(name: String, w: Int, h: Int, color: Int): File =
        File(app.cacheDir, name).apply {
            // A solid-colour bitmap of the given size, saved as JPEG at quality 90; an existing
            // file of that name is overwritten.
            outputStream().use { Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        }

    /** The started camera screen, built with the intent the command started it with. */
    private fun startedCamera(): Pair<Intent, NativeCameraActivity> {
        // Consumes the next intent started for a result, so a second call would see the one after
        // it; setup() takes the camera activity through create, start and resume.
        val started = shadowOf(host).nextStartedActivityForResult.intent
        assertEquals(NativeCameraActivity::class.java.name, started.component!!.className)
        return started to Robolectric.buildActivity(NativeCameraActivity::class.java, started).setup().get()
    }

    @Test
    fun openCameraBindsTheBackCameraAndClosingAnswersCancelled() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        // One back-facing camera with a flash unit, a LIMITED hardware level, a 90-degree sensor
        // and a 1920x1080 active array, so a CameraX camera lookup can find a back camera to bind.
        val characteristics = ShadowCameraCharacteristics.newCameraCharacteristics()
        shadowOf(characteristics).apply {
            set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK)
            set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED)
            set(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES, intArrayOf(0))
            set(CameraCharacteristics.SENSOR_ORIENTATION, 90)
            set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true)
            set(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE, android.graphics.Rect(0, 0, 1920, 1080))
            // HAL formats: BLOB (JPEG), IMPLEMENTATION_DEFINED (preview), YCbCr_420_888.
            set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder.newBuilder().apply {
                // Three formats times two sizes gives six output configurations.
                for (format in intArrayOf(0x21, 0x22, 0x23)) for (size in listOf(Size(1920, 1080), Size(640, 480))) addOutputSize(format, size)
            }.build())
        }
        // The camera is registered under id "0" with the characteristics above.
        shadowOf(app.getSystemService(Context.CAMERA_SERVICE) as CameraManager).addCamera("0", characteristics)

        call("openCamera", """{"mode":"photo"}""")
        val (started, camera) = startedCamera()
        assertEquals("photo", started.getStringExtra("mode"))
        // The close button, the torch button and the shutter hint must all be on screen.
        assertTrue(listOf("✕", "补光关", "轻触快门拍照").all { t -> texts(camera.window.decorView).any { it.text == t } })
        // The torch answers only once CameraX has bound the back camera, which has a flash unit.
        val torch = button(camera, "补光关")
        // Each round clicks once and stops as soon as the label flips, so the torch is never
        // clicked off again; if binding never happens the assertion below fails.
        waitFor { torch.performClick(); torch.text == "补光开" }
        assertEquals("补光开", torch.text)

        button(camera, "✕").performClick()
        // Feeds the camera's result code and intent back to the host, which hands them to the
        // plugin's waiting command.
        shadowOf(host).receiveResult(started, shadowOf(camera).resultCode, shadowOf(camera).resultIntent)
        assertEquals(true to """{"cancelled":true}""", lastAnswer())
    }

    /**
     * Sends DOWN, four MOVEs at quarter steps 10 ms apart, then UP at 50 ms; from x 100 to 200 the
     * moves land at 125, 150, 175 and 200.
     */
    private fun drag(v: View, x0: Float, y0: Float, x1: Float, y1: Float) {
        val t = SystemClock.uptimeMillis()
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0))
        for (i in 1..4) v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 4, y0 + (y1 - y0) * i / 4, 0))
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x1, y1, 0))
    }

    @Test
    fun aCaptureCroppedAndDrawnInTheEditorReturnsItsJpegToThePage() {
        // The default arguments "{}" carry no mode.
        call("openCamera")
        val (started, camera) = startedCamera()
        // CameraX hands a saved capture to TakePhotoCallback; here no camera frames reach ImageCapture.
        val shot = jpeg("shot.jpg", 800, 600, Color.rgb(40, 90, 160))
        TakePhotoCallback(camera, shot).onImageSaved(ImageCapture.OutputFileResults(Uri.fromFile(shot)))
        // Walks the view tree level by level until a level has no children, then takes the first
        // PhotoEditorView, so the shallowest editor wins; it throws if there is none.
        val editor = generateSequence(listOf<View>(camera.window.decorView)) { level -> level.flatMap { v -> (v as? ViewGroup)?.let { g -> (0 until g.childCount).map { g.getChildAt(it) } } ?: emptyList() }.takeIf { it.isNotEmpty() } }
            .flatten().first { it is PhotoEditorView }
        // Touch positions below depend on the editor's size, so it must be visible and laid out
        // first.
        waitFor { editor.visibility == View.VISIBLE && editor.width > 0 }
        button(camera, "全图").performClick()
        button(camera, "旋转").performClick()
        editor.draw(android.graphics.Canvas(Bitmap.createBitmap(editor.width, editor.height, Bitmap.Config.ARGB_8888)))
        // Where the editor shows the rotated 600x800 image (its layout keeps 24 px sides, 120 px top, 390 px below).
        val availW = editor.width - 48f
        val availH = editor.height - 510f
        // Multiplying by scale turns image pixels into view pixels; for an editor of 1080 by 1800
        // px, availW is 1032, availH is 1290, scale is min(1.72, 1.6125) = 1.6125, left is 56.25
        // and top is 120.
        val scale = minOf(availW / 600, availH / 800)
        val left = (editor.width - 600 * scale) / 2
        val top = 120 + (availH - 800 * scale) / 2
        // Crop off the left quarter: both left corners move a quarter of the width right.
        drag(editor, left, top, left + 150 * scale, top)
        drag(editor, left, top + 800 * scale, left + 150 * scale, top + 800 * scale)
        button(camera, "画笔").performClick()
        // The stroke runs along image row 400 from x 180 to 540; after the 150 px crop that is x
        // 30 to 390 in the output, so pixel (225, 400) lies on it.
        drag(editor, left + 180 * scale, top + 400 * scale, left + 540 * scale, top + 400 * scale)
        button(camera, "✓").performClick()
        // The result code and intent are read only after the camera activity is finishing.
        waitFor { camera.isFinishing }

        shadowOf(host).receiveResult(started, shadowOf(camera).resultCode, shadowOf(camera).resultIntent)
        val answer = JSONObject(lastAnswer().second)
        val path = answer.getString("path")
        // The single path is also the first entry of the paths array.
        assertEquals(path, answer.getJSONArray("paths").getString(0))
        val out = BitmapFactory.decodeFile(path)
        // The rotated image is 600 wide; cropping 150 off the left leaves 450 by 800.
        assertEquals(450 to 800, out.width to out.height)
        // The pen's red stroke crosses the middle of the exported image.
        val mid = out.getPixel(225, 400)
        // High red and low blue tells the stroke apart from the background rgb(40, 90, 160).
        assertTrue(Color.red(mid) > 180 && Color.blue(mid) < 120)
    }

    @Test
    fun getVideoThumbnailAnswersAScaledJpegOrTheMissingFileError() {
        val missing = File(app.cacheDir, "none.mp4")
        call("getVideoThumbnail", """{"videoPath":"${missing.path}"}""")
        // The error message carries the path as it was passed in.
        assertEquals(false to "Video file does not exist: ${missing.path}", lastAnswer())

        // No encoder runs here to make a real clip; Robolectric's retriever shadow decodes it to a 1280x720 frame.
        val clip = File(app.cacheDir, "clip.mp4").apply { writeBytes(ByteArray(64)) }
        // Any file-descriptor data source resolves to the clip's path, so the retriever shadow
        // finds the frame registered under that path below.
        DataSource.setFileDescriptorTransform { _, _ -> clip.path }
        // The frame is registered at 100_000 microseconds, which is 0.1 s.
        ShadowMediaMetadataRetriever.addFrame(DataSource.toDataSource(clip.path), 100_000L,
            Bitmap.createBitmap(1280, 720, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.rgb(200, 150, 60)) })
        // Cleared so lastAnswer cannot return the earlier error.
        answers.clear()
        call("getVideoThumbnail", """{"videoPath":"file://${clip.path}"}""")
        val (ok, payload) = lastAnswer()
        assertTrue(payload, ok)
        val thumb = JSONObject(payload)
        // The 1280x720 frame scaled to 720 wide keeps its ratio: 720 * 720 / 1280 = 405.
        assertEquals(720 to 405, thumb.getInt("width") to thumb.getInt("height"))
        assertEquals(720, BitmapFactory.decodeFile(thumb.getString("path")).width)
    }

    @Test
    fun saveImageToGalleryInsertsUnderPicturesZhixin() {
        val image = jpeg("photo.jpg", 64, 48, Color.GREEN)
        val resolver = shadowOf(host.contentResolver)
        val written = ByteArrayOutputStream()
        // The first row the shadow resolver inserts gets id 1, so bytes written to that row's
        // output stream land in written.
        resolver.registerOutputStream(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), written)
        call("saveImageToGallery", """{"path":"${image.path}","fileName":"photo.jpg"}""")
        // The command resolves with no data, which arrives as the text "null".
        assertEquals(true to "null", lastAnswer())
        // single() also checks that exactly one row was inserted.
        val values = resolver.insertStatements.single().contentValues
        assertEquals("Pictures/Zhixin", values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH))
        assertEquals("photo.jpg" to "image/jpeg", values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME) to values.getAsString(MediaStore.MediaColumns.MIME_TYPE))
        // The whole file is copied: the byte count equals the file size.
        assertEquals(image.length().toInt(), written.size())
    }

    @Test
    fun pickImagesAnswersCopiesOfThePickedItems() {
        call("pickImages", """{"multiple":true}""")
        val started = shadowOf(host).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_GET_CONTENT to "image/*", started.action to started.type)
        // multiple: true becomes EXTRA_ALLOW_MULTIPLE on the picker intent.
        assertTrue(started.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false))
        // The picked items come from a document provider: here the app's own FileProvider serves them.
        val (first, second) = listOf("first", "second").map { name ->
            FileProvider.getUriForFile(host, "com.dorsavio.zhixin.fileprovider", File(app.filesDir, "$name.jpg").apply { writeText(name) })
        }
        // Both picks travel in the ClipData, the first as the initial item of a raw-URI clip with
        // an empty label.
        val data = Intent().apply { clipData = ClipData.newRawUri("", first).apply { addItem(ClipData.Item(second)) } }
        shadowOf(host).receiveResult(started, Activity.RESULT_OK, data)
        val paths = JSONObject(lastAnswer().second).getJSONArray("paths")
        // The copies keep each item's content in pick order.
        assertEquals(listOf("first", "second"), (0 until paths.length()).map { File(paths.getString(it)).readText() })
        // Copies go under the cache folder "picked", named with the pick index and the original
        // name at the end.
        assertTrue(paths.getString(0).startsWith(File(app.cacheDir, "picked").path) && paths.getString(0).endsWith("_0_first.jpg"))
    }

    @Test
    fun compressVideoRunsTheTransformerUntilCancelled() {
        // 256 zero bytes are not a playable video.
        val input = File(app.cacheDir, "in.mp4").apply { writeBytes(ByteArray(256)) }
        // compressVideo does not answer yet; its failure shows up only when the task is cancelled,
        // so the list runs: progress 0, the compress call's cancelled error, cancel's own empty
        // answer, then the task is gone.
        call("compressVideo", """{"inputPath":"${input.path}","taskId":"t1","maxDimension":720,"targetBitrate":1000000}""")
        call("getVideoCompressProgress", """{"taskId":"t1"}""")
        call("cancelVideoCompress", """{"taskId":"t1"}""")
        call("getVideoCompressProgress", """{"taskId":"t1"}""")
        assertEquals(listOf(true to """{"taskId":"t1","progress":0}""", false to "Video compression cancelled", true to "null",
            false to "No video compression task: t1"), answers.toList())

        // Left to run, the Transformer reads the input and answers with its export error (no codec runs here).
        answers.clear()
        // No maxDimension or targetBitrate this time, so the command's defaults apply.
        call("compressVideo", """{"inputPath":"${input.path}","taskId":"t2"}""")
        // Up to 400 rounds, about 20 s, since the export runs off the main thread.
        waitFor(400) { answers.isNotEmpty() }
        // single() also checks that the task answered exactly once.
        assertEquals(false to "Video compression failed: Muxer error", answers.single())
    }

    @Test
    fun openAndShareFileStartTheirIntentsAndAMissingFileGivesItsToast() {
        val doc = File(app.cacheDir, "report.pdf").apply { writeText("pdf") }
        call("openFile", """{"path":"${doc.path}"}""")
        val view = shadowOf(host).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to "application/pdf", view.action to view.type)
        // The file under the cache folder is served through the app's FileProvider authority with
        // the cache root's path segment.
        assertEquals("content://com.dorsavio.zhixin.fileprovider/cache/report.pdf", view.data.toString())
        // Without the read grant the viewing app could not open the content URI.
        assertTrue(view.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)

        call("shareFile", """{"path":"${doc.path}","fileName":"report.pdf"}""")
        // shareFile starts a chooser whose EXTRA_INTENT carries the ACTION_SEND.
        val send = shadowOf(host).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND to view.data, send.action to send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java))

        call("openFile", """{"path":"${File(app.cacheDir, "gone.pdf").path}"}""")
        // The toast names only the file, not its folder.
        assertEquals("文件不存在：gone.pdf", ShadowToast.getTextOfLatestToast())
        // From here startActivity throws when no activity resolves the intent, which gives the
        // no-app toast.
        shadowOf(app).checkActivities(true)
        call("openFile", """{"path":"${doc.path}"}""")
        assertEquals("没有可以打开此文件的应用", ShadowToast.getTextOfLatestToast())
        // Two successful starts, then failures for the missing file and for the file no app can
        // open.
        assertEquals(listOf(true, true, false, false), answers.map { it.first })
    }

    @Test
    fun installApkAsksForThePermissionThenStartsTheInstaller() {
        // A text file with an .apk name is not a parseable package.
        val apk = File(app.cacheDir, "update.apk").apply { writeText("apk") }
        call("installApk", """{"path":"${apk.path}"}""")
        // Without permission to install packages, the command opens the unknown-sources settings
        // page and toasts.
        assertEquals(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, shadowOf(host).nextStartedActivity.action)
        assertEquals("请允许安装未知来源应用后重试", ShadowToast.getTextOfLatestToast())

        // With the permission granted the command goes on to parse the file.
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        call("installApk", """{"path":"${apk.path}"}""")
        assertEquals("安装包解析失败", ShadowToast.getTextOfLatestToast())
        // A package the platform can parse: the app's own resources package, as the build made it.
        val built = File("target/resources.ap_").copyTo(File(app.cacheDir, "built.apk"))
        call("installApk", """{"path":"${built.path}"}""")
        assertEquals("application/vnd.android.package-archive", shadowOf(host).nextStartedActivity.type)
        // Permission missing and parse failure answer false; the real package answers true.
        assertEquals(listOf(false, false, true), answers.map { it.first })
    }
}
