package com.dorsavio.zhixin.plugin

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.widget.Toast
import androidx.core.content.FileProvider
import com.dorsavio.zhixin.ActivityRecreateRunnable
import app.tauri.plugin.Invoke
import java.io.File

/**
 * 打开、分享、安装本地文件：文件经应用的 FileProvider 交给其他应用。出错时在界面线程弹出提示，并回复 invoke。
 */
object FileHelper {
    private const val AUTHORITY = "com.dorsavio.zhixin.fileprovider"

    fun openFile(activity: Activity, path: String?, mimeType: String, invoke: Invoke) {
        val file = File(path ?: "")
        if (!file.exists()) {
            activity.runOnUiThread(ActivityFileRunnable(activity, file, 0))
            invoke.reject("File does not exist at path: $path")
            return
        }
        try {
            val uri = FileProvider.getUriForFile(activity, AUTHORITY, file)
            activity.startActivity(Intent(Intent.ACTION_VIEW).setDataAndType(uri, mimeType)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION))
            invoke.resolve()
        } catch (e: ActivityNotFoundException) {
            activity.runOnUiThread(ActivityRecreateRunnable(activity, 2))
            invoke.reject("No app can open this file.")
        } catch (e: Exception) {
            activity.runOnUiThread(ActivityErrorRunnable(activity, e, 0))
            invoke.reject("Failed to open file: ${e.message}")
        }
    }

    fun shareFile(activity: Activity, path: String?, mimeType: String, invoke: Invoke) {
        val file = File(path ?: "")
        if (!file.exists()) {
            activity.runOnUiThread(ActivityFileRunnable(activity, file, 1))
            invoke.reject("File does not exist at path: $path")
            return
        }
        try {
            val uri = FileProvider.getUriForFile(activity, AUTHORITY, file)
            val send = Intent(Intent.ACTION_SEND).setType(mimeType).putExtra(Intent.EXTRA_STREAM, uri)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            activity.startActivity(Intent.createChooser(send, "分享文件"))
            invoke.resolve()
        } catch (e: Exception) {
            activity.runOnUiThread(ActivityErrorRunnable(activity, e, 2))
            invoke.reject("Failed to share file: ${e.message}")
        }
    }

    fun installApk(activity: Activity, path: String?, invoke: Invoke) {
        // 8.0 起需用户允许本应用安装未知来源应用，未允许时先打开对应设置页。
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !activity.packageManager.canRequestPackageInstalls()) {
            activity.runOnUiThread(ActivityRecreateRunnable(activity, 3))
            activity.startActivity(Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:${activity.packageName}")))
            invoke.reject("Permission to install packages is not granted.")
            return
        }
        val file = File(path ?: "")
        // 缺失或损坏的安装包都解析不出包信息。
        if (activity.packageManager.getPackageArchiveInfo(file.absolutePath, 0) == null) {
            activity.runOnUiThread(ActivityRecreateRunnable(activity, 4))
            invoke.reject("Failed to parse the package: $path")
            return
        }
        try {
            val uri = FileProvider.getUriForFile(activity, AUTHORITY, file)
            activity.startActivity(Intent(Intent.ACTION_VIEW).setDataAndType(uri, "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION))
            invoke.resolve()
        } catch (e: Exception) {
            activity.runOnUiThread(ActivityErrorRunnable(activity, e, 1))
            invoke.reject("Failed to install package: ${e.message}")
        }
    }

    @JvmStatic
    fun runOpenFileMissingToast(activity: Activity, file: File) =
        Toast.makeText(activity, "文件不存在：${file.name}", Toast.LENGTH_SHORT).show()

    @JvmStatic
    fun runShareFileMissingToast(activity: Activity, file: File) =
        Toast.makeText(activity, "文件不存在：${file.name}", Toast.LENGTH_SHORT).show()

    @JvmStatic
    fun runOpenFileNoAppToast(activity: Activity) =
        Toast.makeText(activity, "没有可以打开此文件的应用", Toast.LENGTH_SHORT).show()

    @JvmStatic
    fun runInstallPermissionToast(activity: Activity) =
        Toast.makeText(activity, "请允许安装未知来源应用后重试", Toast.LENGTH_LONG).show()

    @JvmStatic
    fun runInstallParseFailedToast(activity: Activity) =
        Toast.makeText(activity, "安装包解析失败", Toast.LENGTH_SHORT).show()

    @JvmStatic
    fun runOpenFileErrorToast(activity: Activity, error: Exception) =
        Toast.makeText(activity, "打开文件失败：${error.message}", Toast.LENGTH_SHORT).show()

    @JvmStatic
    fun runInstallErrorToast(activity: Activity, error: Exception) =
        Toast.makeText(activity, "安装失败：${error.message}", Toast.LENGTH_SHORT).show()

    @JvmStatic
    fun runShareFileErrorToast(activity: Activity, error: Exception) =
        Toast.makeText(activity, "分享失败：${error.message}", Toast.LENGTH_SHORT).show()
}
