/*
 * Acts as a no-argument Boolean function that reports whether every attached surface's stream use
 * case is among those the camera lists in SCALER_AVAILABLE_STREAM_USE_CASES. It returns false
 * below API 33 and when that list is missing or empty.
 */
package app.camera

import android.hardware.camera2.CameraCharacteristics
import android.os.Build
import cameraimpl.StreamSpec

class SupportedUseCaseCheck(val cameraInfo: CameraInfoImpl, val attachedSurfaces: List<StreamSpec>) :
  () -> Boolean {
  override fun invoke(): Boolean {
    val characteristics = cameraInfo.characteristicsCompat

    // Touches StreamUseCases so that it is initialized
    val streamUseCasesKey = StreamUseCases.streamUseCaseKey

    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      val supportedStreamUseCases =
        characteristics.get(CameraCharacteristics.SCALER_AVAILABLE_STREAM_USE_CASES)
      if (supportedStreamUseCases == null || supportedStreamUseCases.isEmpty()) {
        false
      } else {
        // The list is turned into a set for fast lookups. An empty attachedSurfaces list gives
        // true.
        val supportedStreamUseCasesSet = supportedStreamUseCases.toHashSet()
        attachedSurfaces.all { streamSpec ->
          streamSpec.surfaceConfig.streamUseCase in supportedStreamUseCasesSet
        }
      }
    } else {
      false
    }
  }
}
