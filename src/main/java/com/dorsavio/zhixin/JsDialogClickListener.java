/*
 * Sends a dialog button click to one of four RustWebChromeClient handlers, passing the stored
 * JsResult, the dialog and the clicked button index.
 */
package com.dorsavio.zhixin;

import android.content.DialogInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;

public final class JsDialogClickListener implements DialogInterface.OnClickListener {
    public final JsResult result;
    public final int kind;

    public JsDialogClickListener(JsResult result, int kind) {
        this.kind = kind;
        this.result = result;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (this.kind) {
            case 0 -> RustWebChromeClient.onAlertButtonClick(this.result, dialog, which);
            case 1 -> RustWebChromeClient.onConfirmPositiveClick(this.result, dialog, which);
            case 2 -> RustWebChromeClient.onConfirmNegativeClick(this.result, dialog, which);
            // The default branch casts result to JsPromptResult, so a kind of 3 or more built with
            // a plain JsResult throws ClassCastException here.
            default -> RustWebChromeClient.onPromptPositiveClick((JsPromptResult) this.result, dialog, which);
        }
    }
}
