/*
 * The app's start under Robolectric (the host's part only; asserts nothing, runs only when named):
 *   mvn -q test -Dtest=AppLauncher -Dlaunch.activity=.ShareActivity -Dlaunch.action=android.intent.action.SEND \
 *       -Dlaunch.type=text/plain -Dlaunch.extras=android.intent.extra.TEXT=hello
 * Properties: launch.activity (default .MainActivity), launch.action, launch.data, launch.type,
 * launch.extras (k=v pairs split by ';'), launch.millis (main looper time, default 3000),
 * launch.png (default target/launch.png).
 * It starts the activity with that intent, drives it to resumed, runs the main looper, then prints
 * the window's view tree with texts, dialogs, toasts, notifications and started activities, and the
 * app's log lines as they come; and it saves a PNG of the window.
 */
package com.dorsavio.zhixin

import android.app.Activity
import android.app.Dialog
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppLauncher {
    private fun prop(name: String): String? = System.getProperty("launch.$name")?.takeIf { it.isNotEmpty() }

    @Test
    fun launch() {
        ShadowLog.stream = System.out
        val name = prop("activity") ?: ".MainActivity"
        val cls = Class.forName(if (name.startsWith(".")) "com.dorsavio.zhixin$name" else name).asSubclass(Activity::class.java)
        val app = org.robolectric.RuntimeEnvironment.getApplication()
        val intent = Intent(app, cls)
        prop("action")?.let { intent.action = it }
        val data = prop("data")?.let { Uri.parse(it) }
        val type = prop("type")
        if (data != null && type != null) intent.setDataAndType(data, type) else { data?.let { intent.data = it }; type?.let { intent.type = it } }
        prop("extras")?.split(';')?.filter { '=' in it }?.forEach { intent.putExtra(it.substringBefore('='), it.substringAfter('=')) }
        println("== start $intent ${intent.extras ?: ""}")
        val controller = Robolectric.buildActivity(cls, intent).setup()
        ShadowLooper.idleMainLooper(prop("millis")?.toLong() ?: 3000L, java.util.concurrent.TimeUnit.MILLISECONDS)
        // ---- page commands (issue 3) ----
        // ---- push delivery (issue 5) ----
        // ---- other launch steps (issues 6, 7, 8, 9) ----
        report(controller.get(), app)
    }

    private fun report(activity: Activity, app: Context) {
        println("== activity ${activity.javaClass.simpleName} finishing=${activity.isFinishing}")
        println("== window")
        printTree(activity.window.decorView, "  ")
        val dialogs = ShadowDialog.getShownDialogs().filter { it.isShowing }
        dialogs.forEach { d -> println("== dialog ${d.javaClass.simpleName}"); printTree(d.window!!.decorView, "  ") }
        ShadowToast.shownToastCount().takeIf { it > 0 }?.let { println("== toast ${ShadowToast.getTextOfLatestToast()}") }
        val nm = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        shadowOf(nm).allNotifications.forEach { n ->
            println("== notification ch=${n.channelId} title=${n.extras.getCharSequence("android.title")} text=${n.extras.getCharSequence("android.text")}")
        }
        generateSequence { shadowOf(app as android.app.Application).nextStartedActivity }.forEach { println("== started activity $it ${it.extras ?: ""}") }
        generateSequence { shadowOf(activity).nextStartedActivity }.forEach { println("== started activity $it ${it.extras ?: ""}") }
        val png = File(prop("png") ?: "target/launch.png")
        savePng(dialogs.lastOrNull()?.let { it.window!!.decorView } ?: activity.window.decorView, activity.window.decorView, png)
        println("== png ${png.absolutePath}")
    }

    private fun printTree(v: View, indent: String) {
        val id = if (v.id > 0) runCatching { v.resources.getResourceEntryName(v.id) }.getOrNull()?.let { " #$it" } ?: "" else ""
        val text = (v as? TextView)?.text?.takeIf { it.isNotEmpty() }?.let { " \"$it\"" } ?: ""
        val vis = when (v.visibility) { View.GONE -> " gone"; View.INVISIBLE -> " invisible"; else -> "" }
        println("$indent${v.javaClass.simpleName}$id$text$vis [${v.width}x${v.height}]")
        if (v is ViewGroup) for (i in 0 until v.childCount) printTree(v.getChildAt(i), "$indent  ")
    }

    private fun savePng(top: View, base: View, out: File) {
        val w = base.width.coerceAtLeast(1)
        val h = base.height.coerceAtLeast(1)
        val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        base.draw(canvas)
        if (top !== base) {
            canvas.save()
            canvas.translate(0f, (h - top.height).toFloat().coerceAtLeast(0f))
            top.draw(canvas)
            canvas.restore()
        }
        out.parentFile?.mkdirs()
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
