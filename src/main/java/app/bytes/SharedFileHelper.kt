package app.bytes

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.OpenableColumns
import android.util.Log
import android.webkit.MimeTypeMap
import com.plugin.mobilesharetarget.SharetargetPlugin
import androidx.core.content.IntentCompat
import java.io.File
import java.io.FileInputStream
import java.io.InputStream

object SharedFileHelper {

    /**
     * Compares plain path strings, so both arguments must already be canonical. Adding the
     * separator stops a sibling such as ".../docs" from matching the parent ".../doc". Equal paths
     * count as within.
     */
    private fun isWithin(child: File, parent: File): Boolean =
        child.path == parent.path || child.path.startsWith(parent.path + File.separator)

    fun copyUriToSandbox(context: Context, uri: Uri): String? {
        try {
            var originalName: String?
            var isTrueFileUri = false
            var file: File? = null

            var path = uri.toString()
            if (path.startsWith("file://")) {
                path = uri.path ?: path.substring(7)
            }
            file = File(path)
            isTrueFileUri = file.exists() && file.isFile
            if (isTrueFileUri) {
                // The canonical form resolves symlinks and ".." segments, so a path like
                // filesDir/doc/../x is judged by where it really points.
                val canonicalFile = file.canonicalFile
                // Only the sandbox's own copies (filesDir/doc) are taken as they are; any other
                // file of the app's data folder is refused below.
                if (isWithin(canonicalFile, File(context.filesDir, "doc").canonicalFile)) {
                    // Returns the path as it was given, not its canonical form, and copies
                    // nothing.
                    return path
                }
                val dataDir = File(context.applicationInfo.dataDir).canonicalFile
                if (isWithin(canonicalFile, dataDir)) {
                    Log.w("SharetargetPlugin", "Refusing to copy app-private file: $uri")
                    return null
                }
            }
            val contentResolver = context.contentResolver
            // getQueryParameter throws on opaque URIs, and that is treated here as no name.
            originalName = try {
                uri.getQueryParameter("displayName")
                    ?.takeUnless { it.isNullOrBlank() }
            } catch (_: Exception) {
                null
            }

            // Only non-file sources are queried, and only the first row's DISPLAY_NAME is used. A
            // failing query is ignored, so naming falls through to the steps below.
            if (originalName.isNullOrBlank() && !isTrueFileUri) {
                try {
                    contentResolver?.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use { cursor ->
                        val index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                        if (index != -1 && cursor.moveToFirst()) {
                            cursor.getString(index)?.takeIf { it.isNotBlank() }?.let { originalName = it }
                        }
                    }
                } catch (_: Exception) {
                }
            }

            if (originalName.isNullOrBlank()) {
                originalName = if (isTrueFileUri) {
                    file.name
                } else {
                    uri.path?.takeUnless { it.isNullOrBlank() }
                        ?.substringAfterLast('/', uri.path!!)
                        ?.takeUnless { it.isNullOrBlank() }
                }
            }

            if (originalName == null) {
                // The last-resort name is "shared_file_" followed by the current time in
                // milliseconds.
                originalName = "shared_file_" + System.currentTimeMillis()
            }

            // Decode URL-encoded characters, e.g. %3A -> :
            originalName = try { Uri.decode(originalName) } catch (e: Exception) { originalName }

            // Runs after decoding, so characters produced by decoding are also matched against the
            // plugin's pattern and replaced with "_".
            originalName = SharetargetPlugin.illegalFilenamePattern.replace(originalName!!, "_")

            // Append an extension derived from the MIME type when the name has none
            if (!originalName!!.contains(".") && !isTrueFileUri) {
                try {
                    // Runs only for non-file sources whose name has no dot at all. The MIME type
                    // is first looked up in MimeTypeMap and then in the table below. For example,
                    // "42" with image/png becomes "42.png", while "report.final" gets no
                    // extension. Failures leave the name as it is.
                    val mimeType = contentResolver?.getType(uri)
                    if (!mimeType.isNullOrBlank()) {
                        val extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType)
                            ?: when (mimeType.lowercase()) {
                                "image/jpeg" -> "jpg"
                                "image/png" -> "png"
                                "video/mp4" -> "mp4"
                                "audio/mpeg", "audio/mp3" -> "mp3"
                                "audio/amr", "audio/3gpp" -> "amr"
                                "audio/amr-wb" -> "amr"
                                "audio/wav", "audio/wave", "audio/x-wav" -> "wav"
                                "audio/ogg", "audio/opus" -> "ogg"
                                "audio/aac", "audio/x-aac" -> "aac"
                                "audio/m4a", "audio/x-m4a", "audio/mp4" -> "m4a"
                                "audio/flac", "audio/x-flac" -> "flac"
                                else -> null
                            }
                        if (!extension.isNullOrBlank()) {
                            originalName += ".$extension"
                        }
                    }
                } catch (_: Exception) {}
            }

            // This is the same folder the early return recognizes, so a copy that is passed in
            // again is returned without being copied a second time. The folder is created on first
            // use.
            val cacheDir = File(context.filesDir, "doc")
            if (!cacheDir.exists()) cacheDir.mkdirs()

            var destFile = File(cacheDir, originalName)
            // If the name already exists, the millisecond time is added before the last extension.
            // For example, "photo.jpg" becomes "photo_<millis>.jpg", "archive.tar.gz" becomes
            // "archive.tar_<millis>.gz", and "notes" becomes "notes_<millis>".
            if (destFile.exists()) {
                val baseName = originalName!!.substringBeforeLast('.')
                val ext = if (originalName!!.contains('.')) "." + originalName!!.substringAfterLast('.', originalName) else ""
                destFile = File(cacheDir, "${baseName}_${System.currentTimeMillis()}${ext}")
            }

            // A real file is read directly, and any other URI is read through the content
            // resolver. A null stream returns null before any destination file is opened.
            val inputStream: InputStream? = if (isTrueFileUri) {
                FileInputStream(file)
            } else {
                contentResolver?.openInputStream(uri)
            }
            if (inputStream == null) {
                return null
            }

            inputStream.use { input ->
                destFile.outputStream().use { output ->
                    input.copyTo(output)
                    output.flush()
                    // Syncing forces the bytes to storage before the path is passed on. A failure
                    // here is ignored because the copy itself has already finished.
                    try { output.fd.sync() } catch (_: Exception) {}
                }
            }
            Log.i("SharetargetPlugin", "Successfully cached shared URI to sandbox: ${destFile.absolutePath}")
            return destFile.absolutePath
        } catch (e: Exception) {
            // Any failure, including an I/O error while copying, is logged and the method returns
            // null.
            Log.e("SharetargetPlugin", "Failed to copyUriToSandbox: $uri", e)
        }
        return null
    }

    /**
     * Changes the given intent in place before serializing it. A null context skips all copying,
     * but the intent is still serialized.
     */
    fun serializeIntent(context: Context?, intent: Intent): String {
        try {
            if (context != null) {
            // Handle ActionView content URI mapped to sandboxed file
                if (intent.action == Intent.ACTION_VIEW) {
                    val dataUri = intent.data
                    // Only content and file URIs are copied. If the copy fails, the original URI
                    // stays in the intent.
                    if (dataUri != null && (dataUri.scheme == "content" || dataUri.scheme == "file")) {
                        val sandboxedPath = copyUriToSandbox(context, dataUri)
                        if (!sandboxedPath.isNullOrBlank()) {
                            intent.data = Uri.fromFile(File(sandboxedPath))
                        }
                    }
                }

                // Sandbox a single shared URI
                if (intent.action == Intent.ACTION_SEND) {
                    // API 33 and above use the typed getter, and older versions use the deprecated
                    // untyped one. The same split is repeated for every EXTRA_STREAM read below.
                    val streamUri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        IntentCompat.getParcelableExtra(intent, Intent.EXTRA_STREAM, Uri::class.java)
                    } else {
                        @Suppress("DEPRECATION") intent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)
                    }
                    if (streamUri != null && (streamUri.scheme == "content" || streamUri.scheme == "file")) {
                        val sandboxedPath = copyUriToSandbox(context, streamUri)
                        if (!sandboxedPath.isNullOrBlank()) {
                            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(File(sandboxedPath)))
                        }
                    }
                }

                // Sandbox multiple shared URIs
                if (intent.action == Intent.ACTION_SEND_MULTIPLE) {
                    val streamUris = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        IntentCompat.getParcelableArrayListExtra(intent, Intent.EXTRA_STREAM, Uri::class.java)
                    } else {
                        @Suppress("DEPRECATION") intent.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM)
                    }
                    if (streamUris != null) {
                        val sandboxedUris = ArrayList<Uri>()
                        for (uri in streamUris) {
                            if (uri.scheme == "content" || uri.scheme == "file") {
                                val sandboxedPath = copyUriToSandbox(context, uri)
                                if (!sandboxedPath.isNullOrBlank()) {
                                    sandboxedUris.add(Uri.fromFile(File(sandboxedPath)))
                                    continue
                                }
                            }
                            sandboxedUris.add(uri)
                        }
                        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, sandboxedUris)
                    }
                }
            }
            } catch (e: Exception) {
                // Errors while copying are logged, and serialization goes on with whatever the
                // intent now holds.
                Log.e("SharetargetPlugin", "Error resolving shared files in serializeIntent", e)
            }

            // toUri writes only simple extra types, so the Uri values in EXTRA_STREAM are added by
            // hand below.
            val baseIntentUri = intent.toUri(0)

            // Now manually extract and append EXTRA_STREAM
            val streamUris = ArrayList<String>()
            try {
                if (intent.action == Intent.ACTION_SEND) {
                    val streamUri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        IntentCompat.getParcelableExtra(intent, Intent.EXTRA_STREAM, Uri::class.java)
                    } else {
                        @Suppress("DEPRECATION") intent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)
                    }
                    if (streamUri != null) {
                        streamUris.add(streamUri.toString())
                    }
                } else if (intent.action == Intent.ACTION_SEND_MULTIPLE) {
                    val streamUrisList = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        IntentCompat.getParcelableArrayListExtra(intent, Intent.EXTRA_STREAM, Uri::class.java)
                    } else {
                        @Suppress("DEPRECATION") intent.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM)
                    }
                    if (streamUrisList != null) {
                        for (uri in streamUrisList) {
                            streamUris.add(uri.toString())
                        }
                    }
                }
            } catch (e: Exception) {
                Log.e("SharetargetPlugin", "Failed to extract EXTRA_STREAM", e)
            }

            var finalIntentUri = baseIntentUri
            if (streamUris.isNotEmpty()) {
                // The whole comma-joined list is encoded as one value, so a separating comma
                // appears as %2C inside a single S.android.intent.extra.STREAM entry.
                val streamUrisStr = streamUris.joinToString(",")
                val extraEncoded = "S.${Intent.EXTRA_STREAM}=${Uri.encode(streamUrisStr)}"

                // Safely insert into intent uri schema wrapper before terminal ';end' delimiter
                if (finalIntentUri.endsWith(";end")) {
                    // The entry is placed before the final ";end" so it stays inside the intent
                    // section. For example, "...;action=X;end" becomes
                    // "...;action=X;S.android.intent.extra.STREAM=...;end". A string that ends in
                    // neither form gets nothing added.
                    val rawIdx = finalIntentUri.lastIndexOf(";end")
                    val rawBase = finalIntentUri.substring(0, rawIdx)
                    finalIntentUri = "$rawBase;$extraEncoded;end"
                } else if (finalIntentUri.endsWith("end")) {
                    // When "end" has no leading semicolon, the text before it is kept and a
                    // separator is put in front of the entry.
                    val rawIdx = finalIntentUri.lastIndexOf("end")
                    val rawBase = finalIntentUri.substring(0, rawIdx)
                    finalIntentUri = "$rawBase;$extraEncoded;end"
                }
            }

            try {
            // Also manually append EXTRA_TEXT if present
            if (intent.hasExtra(Intent.EXTRA_TEXT) && !finalIntentUri.contains("S.${Intent.EXTRA_TEXT}=")) {
                // The contains check above skips this step when toUri has already written the
                // text. A non-String CharSequence is flattened with toString, and empty text adds
                // nothing.
                val textStr = intent.getCharSequenceExtra(Intent.EXTRA_TEXT)?.toString()
                if (textStr != null && textStr.isNotEmpty()) {
                    // This value carries its own leading semicolon, unlike extraEncoded, which
                    // gets its semicolon when it is inserted.
                    val extraTextEncoded = ";S.${Intent.EXTRA_TEXT}=${Uri.encode(textStr)}"
                    if (finalIntentUri.endsWith(";end")) {
                        val rawIdx = finalIntentUri.lastIndexOf(";end")
                        val rawBase = finalIntentUri.substring(0, rawIdx)
                        finalIntentUri = "${rawBase}${extraTextEncoded};end"
                    } else if (finalIntentUri.endsWith("end")) {
                        val rawIdx = finalIntentUri.lastIndexOf("end")
                        val rawBase = finalIntentUri.substring(0, rawIdx)
                        finalIntentUri = "${rawBase}${extraTextEncoded};end"
                    }
                }
            }
            } catch (e: Exception) {
                Log.e("SharetargetPlugin", "Failed to extract EXTRA_TEXT", e)
            }

            return finalIntentUri
        }

}
