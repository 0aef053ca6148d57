package com.dorsavio.zhixin

import android.content.Intent
import app.tauri.plugin.PluginManager

/**
 * Tauri's activity: holds the plugin manager the core loads the plugins into and forwards the
 * activity's lifecycle to it.
 */
abstract class TauriActivity : WryActivity() {
  val pluginManager: PluginManager = PluginManager(this)

  override fun onNewIntent(intent: Intent) {
    super.onNewIntent(intent)
    pluginManager.onNewIntent(intent)
  }

  override fun onResume() {
    super.onResume()
    pluginManager.onResume()
  }

  override fun onPause() {
    super.onPause()
    pluginManager.onPause()
  }

  override fun onDestroy() {
    super.onDestroy()
    pluginManager.onDestroy()
  }
}
