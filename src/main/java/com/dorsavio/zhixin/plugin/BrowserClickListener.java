/*
 * Lets the browser activity's views share one listener class instead of seven. Each instance
 * stores the activity and a code, and onClick forwards the clicked View to the matching static
 * handler.
 */
package com.dorsavio.zhixin.plugin;

import android.view.View;

public final class BrowserClickListener implements View.OnClickListener {
    // Selects which click handler onClick() forwards to.
    public final int kind;
    /**
     * Passed as the handler's first argument, so the listener keeps this activity reachable for as
     * long as a view holds the listener.
     */
    public final NativeBrowserActivity activity;

    public BrowserClickListener(NativeBrowserActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Codes 0 to 5 each pick a specific handler. Code 6 and any other value dismiss the
        // overlay, so an unlisted code is treated as a dismiss.
        switch (this.kind) {
            case 0: {
                NativeBrowserActivity.onOpenInBrowserClicked(this.activity, view);
                break;
            }
            case 1: {
                NativeBrowserActivity.onCopyLinkClicked(this.activity, view);
                break;
            }
            case 2: {
                NativeBrowserActivity.onBackClicked(this.activity, view);
                break;
            }
            case 3: {
                NativeBrowserActivity.onCloseClicked(this.activity, view);
                break;
            }
            case 4: {
                NativeBrowserActivity.onRefreshClicked(this.activity, view);
                break;
            }
            case 5: {
                NativeBrowserActivity.onMoreClicked(this.activity, view);
                break;
            }
            default: {
                NativeBrowserActivity.onDismissOverlayClicked(this.activity, view);
            }
        }
    }
}
