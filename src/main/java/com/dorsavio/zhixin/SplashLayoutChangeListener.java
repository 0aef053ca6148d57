/*
 * Hands View layout-change events to SplashScreen.onOverlayLayoutChange, adding the stored
 * FrameLayout and two-int callback ahead of the view and its bounds.
 */
package com.dorsavio.zhixin;

import android.view.View;
import android.widget.FrameLayout;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class SplashLayoutChangeListener implements View.OnLayoutChangeListener {
    public final Function2<Integer, Integer, Unit> state;
    public final FrameLayout layout;

    public SplashLayoutChangeListener(Function2<Integer, Integer, Unit> state, FrameLayout layout) {
        this.layout = layout;
        this.state = state;
    }

    @Override
    public void onLayoutChange(View target, int leftNew, int topNew, int rightNew, int bottomNew, int leftOld, int topOld, int rightOld, int bottomOld) {
        // The argument order follows the listener's own order: the four new edges come first, then
        // the four old ones.
        SplashScreen.onOverlayLayoutChange(this.layout, this.state, target, leftNew, topNew, rightNew, bottomNew, leftOld, topOld, rightOld, bottomOld);
    }
}
