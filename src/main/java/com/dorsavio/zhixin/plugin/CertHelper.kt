/*
 * Reads a packaged asset fully into memory and returns it to a Tauri command as Base64 text under
 * "certBytes". Success resolves the Invoke and each failure rejects it with a message, so the
 * command gets one answer on every path.
 */
package com.dorsavio.zhixin.plugin

import android.app.Activity
import android.content.res.AssetManager
import android.util.Base64

import app.tauri.plugin.Invoke
import app.tauri.plugin.JSObject

import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream

object CertHelper {
    fun loadAssetBytes(activity: Activity, assetPath: String?, invoke: Invoke) {
        if (assetPath == null) {
            invoke.reject("Asset path cannot be null.")
            return
        }

        try {
            val assetManager: AssetManager = activity.assets
            // A missing asset makes open throw IOException, which the first catch turns into a
            // rejection naming the path.
            val inputStream: InputStream = assetManager.open(assetPath)

            val buffer = ByteArrayOutputStream()
            val data = ByteArray(1024)
            var nRead: Int
            // read returns -1 only at end of stream. nRead may be less than 1024, so only that
            // many bytes are written. use closes the stream also when a read fails partway.
            inputStream.use {
                while (inputStream.read(data, 0, data.size).also { nRead = it } != -1) {
                    buffer.write(data, 0, nRead)
                }
            }

            val byteArray: ByteArray = buffer.toByteArray()
            buffer.close()

            // NO_WRAP yields one line with no newlines; for example, 3 bytes become 4 characters.
            val base64String = Base64.encodeToString(byteArray, Base64.NO_WRAP)

            val result = JSObject()
            result.put("certBytes", base64String)
            invoke.resolve(result)
        } catch (e: IOException) {
            e.printStackTrace()
            invoke.reject("Failed to load asset '$assetPath': ${e.message}")
        } catch (e: Exception) {
            e.printStackTrace()
            invoke.reject("An unexpected error occurred: ${e.message}")
        }
    }
}
