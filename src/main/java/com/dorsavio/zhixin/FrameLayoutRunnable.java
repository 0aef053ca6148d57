/*
 * Gives one Runnable class two FrameLayout actions, picked by the kind supplied when it is built.
 */
package com.dorsavio.zhixin;

import android.widget.FrameLayout;

import com.dorsavio.zhixin.plugin.NativeBrowserActivity;

public final class FrameLayoutRunnable implements Runnable {
    public final FrameLayout layout;
    public final int kind;

    public FrameLayoutRunnable(FrameLayout layout, int kind) {
        this.kind = kind;
        this.layout = layout;
    }

    @Override
    public void run() {
        // Kind 0 calls SplashScreen.bringOverlayToFront, and every other value, not just 1, goes
        // to NativeBrowserActivity.hideOverlay.
        switch (this.kind) {
            case 0 -> SplashScreen.bringOverlayToFront(this.layout);
            default -> NativeBrowserActivity.hideOverlay(this.layout);
        }
    }
}
