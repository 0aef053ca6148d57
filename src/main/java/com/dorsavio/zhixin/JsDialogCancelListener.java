/*
 * Passes a dialog cancel on to RustWebChromeClient along with the stored JsResult, so the script
 * waiting on the dialog can be answered.
 */
package com.dorsavio.zhixin;

import android.content.DialogInterface;
import android.webkit.JsResult;

public final class JsDialogCancelListener implements DialogInterface.OnCancelListener {
    public final JsResult result;
    public final int kind;

    public JsDialogCancelListener(JsResult result, int kind) {
        this.kind = kind;
        this.result = result;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Only kind 0 reaches the alert handler, and any other kind falls to onConfirmCancel.
        switch (this.kind) {
            case 0 -> RustWebChromeClient.onAlertCancel(this.result, dialog);
            default -> RustWebChromeClient.onConfirmCancel(this.result, dialog);
        }
    }
}
