package com.dorsavio.zhixin.plugin

import android.Manifest
import android.content.Context
import android.content.Intent
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class ScratchCamTest {
    fun takePhotoCheck(a: NativeCameraActivity) {
        val btn = NativeCameraActivity::class.java.getDeclaredField("captureButton").apply { isAccessible = true }.get(a) as android.view.View
        btn.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, 0, 1f, 1f, 0))
        btn.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 10, 1, 1f, 1f, 0))
        for (i in 0 until 50) { Thread.sleep(100); ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS) }
        println("currentFile: " + a.currentFile + " exists=" + a.currentFile?.exists() + " toast=" + org.robolectric.shadows.ShadowToast.getTextOfLatestToast())
    }
    @Test
    fun cam() {
        ShadowLog.stream = System.out
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        val cm = app.getSystemService(Context.CAMERA_SERVICE) as CameraManager
        val ch = ShadowCameraCharacteristics.newCameraCharacteristics()
        val sh = shadowOf(ch)
        sh.set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK)
        sh.set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED)
        sh.set(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES, intArrayOf(0))
        sh.set(CameraCharacteristics.SENSOR_ORIENTATION, 90)
        sh.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, org.robolectric.shadows.StreamConfigurationMapBuilder.newBuilder().apply { for (f in intArrayOf(0x21, 0x22, 0x23)) for (sz in listOf(android.util.Size(1920, 1080), android.util.Size(640, 480), android.util.Size(320, 240))) addOutputSize(f, sz) }.build())
        sh.set(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE, android.graphics.Rect(0, 0, 1920, 1080))
        sh.set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true)
        shadowOf(cm).addCamera("0", ch)
        val c = Robolectric.buildActivity(NativeCameraActivity::class.java, Intent(app, NativeCameraActivity::class.java).putExtra("mode", "photo")).setup()
        for (i in 0 until 30) { Thread.sleep(100); ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS) }
        takePhotoCheck(c.get())
        println("camera field: " + NativeCameraActivity::class.java.getDeclaredField("camera").apply { isAccessible = true }.get(c.get()))
    }
}
