/*
 * Holds the stream use case tables and checks for a camera session: a config option key for the
 * stream use case, and two maps from camera2 stream use case constants to the use case types
 * allowed to use them. Both maps are filled once, when the object is initialized, and only on API
 * 33 and above. applyStreamUseCase writes the value into a copy of the session options.
 * isSupportedCombination checks a type against the maps, and shouldApplyQuirk decides from the
 * zero-shutter-lag settings.
 */
package app.camera

import android.hardware.camera2.CameraMetadata
import android.os.Build
import androidx.camera.camera2.internal.compat.quirk.PreviewUnderExposureQuirk
import androidx.camera.core.ImageCapture
import cameraimpl.CaptureOptions
import cameraimpl.ConfigOption
import cameraimpl.OptionsBundle
import cameraimpl.ReadableConfig
import cameraimpl.UseCaseOptions
import androidx.camera.core.impl.UseCaseConfigFactory.CaptureType as UseCaseType
import devicequirks.QuirkRegistry
import sessionconfig.ConfigResult

object StreamUseCases {
  /**
   * The option holds a Long and defaults to null.
   */
  val streamUseCaseKey =
    ConfigOption<Long?>("camera2.streamSpec.streamUseCase", java.lang.Long.TYPE, null)
  val supportedStreamUseCases: Map<Long?, Set<UseCaseType>>
  val streamSharingUseCases: Map<Long, Set<UseCaseType>>

  init {
    val sdkInt = Build.VERSION.SDK_INT

    // Below API 33 both maps stay empty, so every lookup in isSupportedCombination fails.
    supportedStreamUseCases = buildMap<Long?, Set<UseCaseType>>(8) {
      if (sdkInt >= Build.VERSION_CODES.TIRAMISU) {
        // Preview, metering-repeating and analysis share one set, which is used by both
        // PREVIEW_VIDEO_STILL and PREVIEW.
        val previewUseCases = arrayOf(
          UseCaseType.PREVIEW,
          UseCaseType.METERING_REPEATING,
          UseCaseType.IMAGE_ANALYSIS)

        put(CameraMetadata.SCALER_AVAILABLE_STREAM_USE_CASES_PREVIEW_VIDEO_STILL.toLong(),
          setOf(*previewUseCases))

        put(CameraMetadata.SCALER_AVAILABLE_STREAM_USE_CASES_PREVIEW.toLong(),
          setOf(*previewUseCases))

        put(CameraMetadata.SCALER_AVAILABLE_STREAM_USE_CASES_STILL_CAPTURE.toLong(),
          setOf(UseCaseType.IMAGE_CAPTURE))

        put(CameraMetadata.SCALER_AVAILABLE_STREAM_USE_CASES_VIDEO_RECORD.toLong(),
          setOf(UseCaseType.VIDEO_CAPTURE))
      }
    }

    // Maps a stream use case to the exact group of types that one shared stream must carry.
    streamSharingUseCases = buildMap<Long, Set<UseCaseType>>(8) {
      if (sdkInt >= Build.VERSION_CODES.TIRAMISU) {
        put(CameraMetadata.SCALER_AVAILABLE_STREAM_USE_CASES_PREVIEW_VIDEO_STILL.toLong(),
          setOf(
            UseCaseType.PREVIEW,
            UseCaseType.IMAGE_CAPTURE,
            UseCaseType.VIDEO_CAPTURE
          ))
        put(CameraMetadata.SCALER_AVAILABLE_STREAM_USE_CASES_VIDEO_RECORD.toLong(),
          setOf(UseCaseType.PREVIEW, UseCaseType.VIDEO_CAPTURE))
      }
    }
  }

  /**
   * Returns null when the key already holds the same value. An absent key counts as a change even
   * when newUseCase is null. Otherwise it returns a copy of the options with the new value.
   */
  fun applyStreamUseCase(sessionOptions: ReadableConfig, newUseCase: Long?): ConfigResult? {
    if (sessionOptions.contains(streamUseCaseKey)) {
      if (sessionOptions.get(streamUseCaseKey) == newUseCase) return null
    }
    val builder = OptionsBundle.from(sessionOptions)
    builder.put(streamUseCaseKey, newUseCase)
    return ConfigResult(1, builder)
  }

  fun isSupportedCombination(
    useCaseType: UseCaseType,
    streamUseCase: Long,
    surfaceConfigUseCaseList: List<UseCaseType>
  ): Boolean {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      // The list must have the same size as the set, and every entry must be in the set. For
      // example, VIDEO_RECORD accepts [PREVIEW, VIDEO_CAPTURE] but rejects [PREVIEW] and [PREVIEW,
      // IMAGE_CAPTURE].
      if (useCaseType == UseCaseType.STREAM_SHARING) {
        if (!streamSharingUseCases.containsKey(streamUseCase)) return false

        val set = streamSharingUseCases[streamUseCase]!!
        if (surfaceConfigUseCaseList.size != set.size) return false

        for (surfaceUseCase in surfaceConfigUseCaseList) {
          if (!set.contains(surfaceUseCase)) {
            return false
          }
        }
        return true
      } else {
        // Other types only need to be in the set. For example, IMAGE_ANALYSIS passes with PREVIEW
        // but fails with STILL_CAPTURE.
        if (!supportedStreamUseCases.containsKey(streamUseCase)) return false

        val set = supportedStreamUseCases[streamUseCase]!!
        if (!set.contains(useCaseType)) return false
        return true
      }
    } else {
      return false
    }
  }

  fun shouldApplyQuirk(
    resolvedConfig: ReadableConfig, useCaseType: UseCaseType
  ): Boolean {
    // Returns false when zero shutter lag is disabled or no capture mode is set. It returns true
    // only for IMAGE_CAPTURE in zero-shutter-lag mode. VIDEO_CAPTURE registers
    // PreviewUnderExposureQuirk as a side effect and still returns false.
    if (resolvedConfig.get(UseCaseOptions.OPTION_ZSL_DISABLED, false) as Boolean) {
      return false
    }

    if (!resolvedConfig.contains(CaptureOptions.OPTION_IMAGE_CAPTURE_MODE)) {
      return false
    } else {
      val captureMode = (resolvedConfig.get(CaptureOptions.OPTION_IMAGE_CAPTURE_MODE) as Number).toInt()
      when (useCaseType) {
        UseCaseType.IMAGE_CAPTURE -> {
          if (captureMode == ImageCapture.CAPTURE_MODE_ZERO_SHUTTER_LAG) {
            return true
          }
        }
        UseCaseType.VIDEO_CAPTURE -> {
          QuirkRegistry.quirks.register(
            PreviewUnderExposureQuirk::class.java
          )
        }
        else -> return false
      }
      return false
    }
  }
}
