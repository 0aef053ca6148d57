/*
 * Provides one Tauri command that turns a URI into a raw file descriptor number for the caller.
 * Bundled asset URIs are copied into a cache folder named _assets and opened from that copy. Every
 * other URI is opened through the content resolver.
 */
package com.plugin.fs

import android.annotation.SuppressLint
import android.app.Activity
import android.content.res.AssetManager
import android.net.Uri
import android.os.ParcelFileDescriptor
import app.tauri.annotation.Command
import app.tauri.annotation.TauriPlugin
import app.tauri.plugin.Invoke
import app.tauri.plugin.JSObject
import app.tauri.plugin.Plugin
import java.io.File
import java.io.FileOutputStream

@TauriPlugin
class FsPlugin(private val activity: Activity): Plugin(activity) {
    @SuppressLint("Recycle")
    @Command
    fun getFileDescriptor(invoke: Invoke) {
        val args = invoke.parseArgs(GetFileDescriptorArgs::class.java)
        val res = JSObject()
        if (args.uri.startsWith("asset://localhost/")) { // Assets are copied into the cache directory and opened from there.
            val assetPath = args.uri.substring(18)
            val cacheDir = activity.cacheDir
            val assetsCacheDir = File(cacheDir, "_assets")
            val targetFile = File(assetsCacheDir, assetPath)
            val targetPath = targetFile.canonicalPath
            val assetsCachePath = assetsCacheDir.canonicalPath
            // Canonical paths resolve .. segments. An asset path such as ../x therefore lands
            // outside _assets and is rejected here.
            if (!targetPath.startsWith("$assetsCachePath${File.separator}")) {
                return invoke.reject("invalid asset path: $assetPath")
            }
            targetFile.parentFile?.mkdirs()
            activity.assets.open(assetPath, AssetManager.ACCESS_BUFFER).use { inputStream ->
                FileOutputStream(targetFile, false).use { outputStream ->
                    val buffer = ByteArray(1024)
                    var n: Int
                    // Each call overwrites any earlier copy, reading 1024 bytes at a time until
                    // read returns no more data.
                    while ((inputStream.read(buffer).also { n = it }) > 0) {
                        outputStream.write(buffer, 0, n);
                    }
                }
            }
            val fd = ParcelFileDescriptor.open(targetFile, ParcelFileDescriptor.parseMode(args.mode))
            // After detachFd the caller owns the descriptor number and must close it.
            res.put("fd", fd.detachFd())
            invoke.resolve(res)
            return
        }
        val fd = activity.contentResolver.openAssetFileDescriptor(Uri.parse(args.uri), args.mode)?.parcelFileDescriptor
        // If the resolver returns null, fd is stored as null.
        res.put("fd", fd?.detachFd())
        invoke.resolve(res)
    }
}
