package com.dorsavio.zhixin

import android.app.AlertDialog
import android.content.DialogInterface
import android.webkit.JsPromptResult
import android.webkit.JsResult
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.EditText

/** The core's chrome client: the page's alert, confirm and prompt as native dialogs. */
class RustWebChromeClient : WebChromeClient() {
  override fun onJsAlert(view: WebView, url: String?, message: String?, result: JsResult): Boolean {
    AlertDialog.Builder(view.context)
      .setMessage(message)
      .setPositiveButton(android.R.string.ok, JsDialogClickListener(result, 0))
      .setOnCancelListener(JsDialogCancelListener(result, 0))
      .create()
      .show()
    return true
  }

  override fun onJsConfirm(view: WebView, url: String?, message: String?, result: JsResult): Boolean {
    AlertDialog.Builder(view.context)
      .setMessage(message)
      .setPositiveButton(android.R.string.ok, JsDialogClickListener(result, 1))
      .setNegativeButton(android.R.string.cancel, JsDialogClickListener(result, 2))
      .setOnCancelListener(JsDialogCancelListener(result, 1))
      .create()
      .show()
    return true
  }

  override fun onJsPrompt(
    view: WebView,
    url: String?,
    message: String?,
    defaultValue: String?,
    result: JsPromptResult
  ): Boolean {
    val input = EditText(view.context).apply {
      id = android.R.id.edit
      setText(defaultValue ?: "")
    }
    AlertDialog.Builder(view.context)
      .setMessage(message)
      .setView(input)
      .setPositiveButton(android.R.string.ok, JsDialogClickListener(result, 3))
      .setNegativeButton(android.R.string.cancel, JsDialogClickListener(result, 2))
      .setOnCancelListener(DialogCancelListener(0, result))
      .create()
      .show()
    return true
  }

  companion object {
    @JvmStatic
    fun onAlertButtonClick(result: JsResult, dialog: DialogInterface, which: Int) {
      dialog.dismiss()
      result.confirm()
    }

    @JvmStatic
    fun onAlertCancel(result: JsResult, dialog: DialogInterface) {
      dialog.dismiss()
      result.cancel()
    }

    @JvmStatic
    fun onConfirmPositiveClick(result: JsResult, dialog: DialogInterface, which: Int) {
      dialog.dismiss()
      result.confirm()
    }

    @JvmStatic
    fun onConfirmNegativeClick(result: JsResult, dialog: DialogInterface, which: Int) {
      dialog.dismiss()
      result.cancel()
    }

    @JvmStatic
    fun onConfirmCancel(result: JsResult, dialog: DialogInterface) {
      dialog.dismiss()
      result.cancel()
    }

    @JvmStatic
    fun onPromptPositiveClick(result: JsPromptResult, dialog: DialogInterface, which: Int) {
      val input = (dialog as? AlertDialog)?.findViewById<EditText>(android.R.id.edit)
      dialog.dismiss()
      result.confirm(input?.text?.toString()?.trim() ?: "")
    }

    @JvmStatic
    fun onPromptCancelled(result: JsPromptResult, dialog: DialogInterface) {
      dialog.dismiss()
      result.cancel()
    }
  }
}
