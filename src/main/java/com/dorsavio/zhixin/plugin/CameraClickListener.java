/*
 * Routes clicks from the camera screen's controls to static NativeCameraActivity handlers. Each
 * view gets its own instance with a fixed code. onClick passes the activity and the clicked View
 * to the handler that code selects, so the handler can tell which view fired. Codes 0 to 14 name
 * specific controls, and the default branch covers the back action.
 */
package com.dorsavio.zhixin.plugin;

import android.view.View;

public final class CameraClickListener implements View.OnClickListener {
    // Selects which click handler onClick() forwards to.
    public final int kind;
    /**
     * Given to every handler as its first argument. The listener holds it for as long as the view
     * it is set on keeps the listener.
     */
    public final NativeCameraActivity activity;

    public CameraClickListener(NativeCameraActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // There is no range check, so 15, any larger code or any negative code reaches the back
        // handler. A new control needs its own case placed before default rather than an unused
        // number.
        switch (this.kind) {
            case 0: {
                NativeCameraActivity.onFlashClicked(this.activity, view);
                break;
            }
            case 1: {
                NativeCameraActivity.onSwitchCameraClicked(this.activity, view);
                break;
            }
            case 2: {
                NativeCameraActivity.onGridClicked(this.activity, view);
                break;
            }
            case 3: {
                NativeCameraActivity.onTimerClicked(this.activity, view);
                break;
            }
            case 4: {
                NativeCameraActivity.onRatioClicked(this.activity, view);
                break;
            }
            case 5: {
                NativeCameraActivity.onCloseCameraClicked(this.activity, view);
                break;
            }
            case 6: {
                NativeCameraActivity.onRecordClicked(this.activity, view);
                break;
            }
            case 7: {
                NativeCameraActivity.onGalleryClicked(this.activity, view);
                break;
            }
            case 8: {
                NativeCameraActivity.onFocusClicked(this.activity, view);
                break;
            }
            case 9: {
                NativeCameraActivity.onShutterClicked(this.activity, view);
                break;
            }
            case 10: {
                NativeCameraActivity.onZoomClicked(this.activity, view);
                break;
            }
            case 11: {
                NativeCameraActivity.onFilterClicked(this.activity, view);
                break;
            }
            case 12: {
                NativeCameraActivity.onSettingsClicked(this.activity, view);
                break;
            }
            case 13: {
                NativeCameraActivity.onConfirmClicked(this.activity, view);
                break;
            }
            case 14: {
                NativeCameraActivity.onRetakeClicked(this.activity, view);
                break;
            }
            default: {
                NativeCameraActivity.onBackPressedClicked(this.activity, view);
            }
        }
    }
}
