/*
 * Defers a string operation on a RustWebView. Kind 0 passes text to runLoadUrl, and every other
 * kind passes it to runEvaluateScript.
 */
package com.dorsavio.zhixin;

public final class WebViewStringRunnable implements Runnable {
    public final RustWebView view;
    public final String text;
    public final int kind;

    public WebViewStringRunnable(RustWebView view, int kind, String text) {
        this.kind = kind;
        this.view = view;
        this.text = text;
    }

    @Override
    public void run() {
        switch (this.kind) {
            case 0 -> RustWebView.runLoadUrl(this.view, this.text);
            default -> RustWebView.runEvaluateScript(this.view, this.text);
        }
    }
}
