/*
 * Routes a dialog cancel to one of two static handlers, chosen by the mode fixed at construction,
 * and passes the stored target cast to the type that handler expects.
 */
package com.dorsavio.zhixin;

import android.content.DialogInterface;
import android.webkit.JsPromptResult;

// OnCancelListener that dispatches to the prompt or share cancel handler by mode
public final class DialogCancelListener implements DialogInterface.OnCancelListener {
    public final int mode;
    public final Object target;

    public DialogCancelListener(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Mode 0 needs a JsPromptResult target; any other mode falls to the default branch and
        // needs a ShareActivity, or the cast throws ClassCastException.
        switch (mode) {
            case 0: RustWebChromeClient.onPromptCancelled((JsPromptResult) target, dialog); break;
            default: ShareActivity.onShareMenuCancelled((ShareActivity) target, dialog); break;
        }
    }
}
