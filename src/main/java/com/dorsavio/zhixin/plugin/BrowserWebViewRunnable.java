/*
 * Defers the teardown of a popup WebView on a NativeBrowserActivity. It holds the specific WebView
 * the later call should act on.
 */
package com.dorsavio.zhixin.plugin;

import android.webkit.WebView;

public final class BrowserWebViewRunnable implements Runnable {
    // Selects which NativeBrowserActivity method run() forwards to.
    public final int kind;
    public final NativeBrowserActivity activity;
    public final WebView webView;

    public BrowserWebViewRunnable(NativeBrowserActivity activity, WebView webView, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.webView = webView;
    }

    @Override
    public final void run() {
        // Kind 0 destroys the given popup directly. Any other kind goes through the
        // destroy-request handler instead.
        switch (this.kind) {
            case 0: {
                NativeBrowserActivity.destroyActivePopup(this.activity, this.webView);
                break;
            }
            default: {
                NativeBrowserActivity.onDestroyPopupRequested(this.activity, this.webView);
            }
        }
    }
}
