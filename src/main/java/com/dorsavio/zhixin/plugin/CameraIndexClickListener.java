/*
 * Binds a fixed index to a click listener so that NativeCameraActivity's handler learns which item
 * the clicked view stands for.
 */
package com.dorsavio.zhixin.plugin;

import android.view.View;

public final class CameraIndexClickListener implements View.OnClickListener {
    // Selects which click handler onClick() forwards to.
    public final int kind;
    public final NativeCameraActivity activity;
    /**
     * Fixed at construction, so the listener keeps reporting this value even if the items later
     * change order.
     */
    public final int index;

    public CameraIndexClickListener(NativeCameraActivity activity, int index, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.index = index;
    }

    @Override
    public final void onClick(View view) {
        // Kind 0 selects the item at the index. Any other kind deletes it.
        switch (this.kind) {
            case 0: {
                NativeCameraActivity.onSelectIndexClicked(this.activity, this.index, view);
                break;
            }
            default: {
                NativeCameraActivity.onDeleteIndexClicked(this.activity, this.index, view);
            }
        }
    }
}
