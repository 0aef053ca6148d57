/*
 * Copies an existing local image file into the device's shared Pictures/Zhixin collection and
 * reports the outcome through the Tauri Invoke. The gallery name comes from displayName or the
 * source file name, and gets an image extension if it lacks a usable one. The MIME type comes from
 * the injected getter and falls back to image/jpeg. On API 29 and above the copy goes through a
 * pending MediaStore row; below that it writes the file directly and broadcasts a scan request,
 * and both branches then request one more media scan.
 */
package com.dorsavio.zhixin.plugin

import android.app.Activity
import android.content.ContentValues
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.webkit.MimeTypeMap
import app.tauri.plugin.Invoke
import java.io.File

object GalleryHelper {

    /**
    * 辅助方法：将手机本地绝对路径的图片保存到系统相册。
      支持显式传入真实文件名（包含后缀），也支持自动根据路径和MIME降级推导文件名。
    *
    * @param activity 当前Activity
    * @param path 待保存的本地文件绝对路径
    * @param displayName 建议的文件名（如果不传，会尝试根据实际文件生成）
      * @param mimeTypeGetter 外部注入的获取MIME类型的函数 (接收文件名)
    * @param invoke Tauri Invoke (如果成功调用 resolve，失败调用 reject)
    */
    fun saveImageToGallery(
    activity: Activity, 
    path: String?, 
    displayName: String?, 
    mimeTypeGetter: (String) -> String,
    invoke: Invoke
    ) {
    if (path == null) {
    invoke.reject("File path cannot be null.")
    return
    }

    try {
    val sourceFile = File(path)
    if (!sourceFile.exists()) {
    invoke.reject("File does not exist at path: $path")
    return
    }

    // 推导相册目标文件名：
    // 优先使用传入的 displayName；未传入时才使用真实缓存文件名。
    // 若缓存文件名以 .bin 结尾或完全没有扩展名点号，为其分配一个默认的图片名
    var fileNameForGallery = if (displayName == null || displayName.isBlank()) {
      // With no usable displayName, the source name is kept only if it contains a dot and does not
      // end in .bin; otherwise a name of the form IMG_<millis>.jpg is built from the current time.
      val sourceName = sourceFile.name
      if (!sourceName.endsWith(".bin", ignoreCase = true) && sourceName.contains(".")) {
        sourceName
      } else {
        val timestamp = System.currentTimeMillis()
        "IMG_$timestamp.jpg"
      }
    } else {
      // displayName is taken as given, even without an extension, because the extension step below
      // repairs it.
      displayName
    }

    // 使用外部传入的方法推导图片 MimeType
      val inferredMimeType = mimeTypeGetter(fileNameForGallery)
      
      val safeInferredMime = if (inferredMimeType == "*/*" || !inferredMimeType.startsWith("image/")) {
        "image/jpeg" // 默认兜底为 jpeg
      } else {
        inferredMimeType
      }

      // The empty default makes a name without a dot yield an empty extension; for example
      // "photo.PNG" gives "png".
      val finalExtension = fileNameForGallery.substringAfterLast('.', "").lowercase()
      val extensionInfersMime =
        finalExtension
          .takeUnless { it.isEmpty() || it == "bin" }
          ?.let { MimeTypeMap.getSingleton().getMimeTypeFromExtension(it) }
      val originalInfersImageMime = extensionInfersMime?.startsWith("image/") == true
      // An extension is added when the name has none, ends in bin, is unknown to MimeTypeMap, or
      // maps to a non-image type; for example "notes.txt" with a text MIME type falls back to
      // image/jpeg and becomes "notes.txt.jpg".
      if (finalExtension.isEmpty() || finalExtension == "bin" || extensionInfersMime == null || !originalInfersImageMime) {
        // If MimeTypeMap knows no extension for the chosen MIME type, jpg is used.
        val ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(safeInferredMime) ?: "jpg"
        // Only a .bin suffix is replaced, so "scan.bin" with image/png becomes "scan.png"; other
        // names keep their text and get the extension appended.
        fileNameForGallery = if (finalExtension == "bin") {
          fileNameForGallery.substringBeforeLast('.') + ".$ext"
        } else {
          "$fileNameForGallery.$ext"
        }
      }

      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        val contentResolver = activity.contentResolver
        val contentValues = ContentValues().apply {
          put(MediaStore.MediaColumns.DISPLAY_NAME, fileNameForGallery)
          put(MediaStore.MediaColumns.MIME_TYPE, safeInferredMime)
          put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/Zhixin")
          // IS_PENDING set to 1 hides the row from other apps while the bytes are written; it is
          // cleared after the copy completes.
          put(MediaStore.MediaColumns.IS_PENDING, 1)
        }

        val uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues)
        if (uri != null) {
          try {
            contentResolver.openOutputStream(uri)?.use { outputStream ->
              sourceFile.inputStream().use { inputStream ->
                inputStream.copyTo(outputStream)
              }
            }
          } catch (e: Exception) {
            // A failed copy leaves no hidden pending entry behind.
            contentResolver.delete(uri, null, null)
            // Rethrowing hands the failure to the outer catch, which rejects the invoke.
            throw e
          }
          // Clearing the reused values makes the update change only IS_PENDING, which publishes
          // the finished item.
          contentValues.clear()
          contentValues.put(MediaStore.MediaColumns.IS_PENDING, 0)
          contentResolver.update(uri, contentValues, null, null)
        } else {
          invoke.reject("Failed to create MediaStore entry.")
          return
        }
      } else {
        // Android 9 (API 28) 及以下版本
        val picturesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
        val appDir = File(picturesDir, "Zhixin")
        if (!appDir.exists()) {
          appDir.mkdirs()
        }
        val destFile = File(appDir, fileNameForGallery)
        sourceFile.inputStream().use { inputStream ->
          destFile.outputStream().use { outputStream ->
            inputStream.copyTo(outputStream)
          }
        }
        
        // 触发系统扫描更新相册
        val scanIntent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
        scanIntent.data = Uri.fromFile(destFile)
        // The scan broadcast asks the media scanner to index the new file so gallery apps can list
        // it.
        activity.sendBroadcast(scanIntent)
      }
      
      // 手动执行一次 MediaScanner 扫描，通知系统更新相册
      try {
        // This scan runs after either branch and rebuilds the path from Pictures/Zhixin and the
        // final name; its errors are only logged and never change the result.
        val picturesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
        val destFile = java.io.File(picturesDir, "Zhixin/$fileNameForGallery")
        android.media.MediaScannerConnection.scanFile(
          activity,
          arrayOf(destFile.absolutePath),
          arrayOf(safeInferredMime),
          null
        )
      } catch (e: Exception) {
        e.printStackTrace()
      }

      invoke.resolve()
    } catch (e: Exception) {
      e.printStackTrace()
      // Any exception from the file or MediaStore work, including a rethrown copy failure, becomes
      // a rejection carrying the exception message.
      invoke.reject("Failed to save image to gallery: ${e.message}")
    }
  }
}
