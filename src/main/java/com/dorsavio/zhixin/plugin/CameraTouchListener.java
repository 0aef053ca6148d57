/*
 * Adapts View.OnTouchListener to two NativeCameraActivity touch handlers. It passes a stored
 * helper object along with the touched view and the event.
 */
package com.dorsavio.zhixin.plugin;

import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

public final class CameraTouchListener implements View.OnTouchListener {
    // Selects which touch handler onTouch() forwards to.
    public final int kind;
    public final NativeCameraActivity activity;
    /**
     * Holds a View for kind 0 and a ScaleGestureDetector for any other kind. The cast in onTouch
     * throws ClassCastException on a mismatched pairing.
     */
    public final Object view;

    public CameraTouchListener(NativeCameraActivity activity, Object view, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.view = view;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        // The handler's boolean is returned unchanged, so the handler decides whether the touch is
        // consumed.
        switch (this.kind) {
            case 0: {
                return NativeCameraActivity.onViewTouch(this.activity, (View)this.view, view, motionEvent);
            }
            default: {
                return NativeCameraActivity.onScaleTouch(this.activity, (ScaleGestureDetector)this.view, view, motionEvent);
            }
        }
    }
}
