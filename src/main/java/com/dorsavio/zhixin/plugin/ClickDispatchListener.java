/*
 * Wraps a Kotlin no-argument callback in a click listener and leaves it to the chosen helper to
 * decide how to invoke it when the view is clicked.
 */
package com.dorsavio.zhixin.plugin;

import android.view.View;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ClickDispatchListener implements View.OnClickListener {
    // Selects which click handler onClick() forwards to.
    public final int kind;
    public final Function0<Unit> target;

    public ClickDispatchListener(Function0<Unit> target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        // Kinds 0 and 1 go to CallWakeupHelper. Every other value goes to the browser's menu-item
        // handler.
        switch (this.kind) {
            case 0: {
                CallWakeupHelper.onBannerCardClick(this.target, view);
                break;
            }
            case 1: {
                CallWakeupHelper.onActionButtonClick(this.target, view);
                break;
            }
            default: {
                NativeBrowserActivity.onMenuItemClicked(this.target, view);
            }
        }
    }
}
