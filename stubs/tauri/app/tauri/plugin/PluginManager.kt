/*
 * Stand-in for Tauri's Android PluginManager: holds the loaded plugins, runs a command by the name
 * of its @Command method, and forwards the activity's lifecycle to each plugin.
 */
package app.tauri.plugin

import android.app.Activity
import android.content.Intent
import android.util.Log
import android.webkit.WebView
import app.tauri.annotation.Command
import java.lang.reflect.InvocationTargetException

class PluginManager(val activity: Activity) {
    private val plugins = LinkedHashMap<String, Plugin>()

    fun load(webView: WebView, name: String, plugin: Plugin) {
        plugin.webView = webView
        plugins[name] = plugin
        plugin.load(webView)
    }

    fun get(name: String): Plugin? = plugins[name]

    fun runCommand(name: String, command: String, argsJson: String, onAnswer: (ok: Boolean, payload: String) -> Unit) {
        val invoke = Invoke(command, argsJson, onAnswer)
        val plugin = plugins[name] ?: return invoke.reject("plugin $name not loaded")
        val method = plugin.javaClass.methods.firstOrNull { it.name == command && it.isAnnotationPresent(Command::class.java) }
            ?: return invoke.reject("command $command not found")
        try {
            method.invoke(plugin, invoke)
        } catch (e: InvocationTargetException) {
            Log.e("PluginManager", "command $name|$command failed", e.targetException)
            invoke.reject(e.targetException.message ?: e.targetException.toString())
        }
    }

    fun onNewIntent(intent: Intent) = plugins.values.forEach { it.onNewIntent(intent) }

    fun onResume() = plugins.values.forEach { it.onResume() }

    fun onPause() = plugins.values.forEach { it.onPause() }

    fun onDestroy() = plugins.values.forEach { it.onDestroy() }
}
