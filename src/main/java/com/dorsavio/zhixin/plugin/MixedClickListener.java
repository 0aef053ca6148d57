package com.dorsavio.zhixin.plugin;

import android.view.View;

import com.dorsavio.zhixin.ShareActivity;
import com.google.android.material.bottomsheet.BottomSheetDialog;

/**
 * first and second change type with kind. For 0 and 1 they are a NativeBrowserActivity and a URL
 * string; otherwise a BottomSheetDialog and a ShareActivity. A mismatch throws ClassCastException on click,
 * not at construction.
 */
public final class MixedClickListener implements View.OnClickListener {
    // Selects which click handler onClick() forwards to.
    public final int kind;
    public final Object first;
    public final Object second;

    public MixedClickListener(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0: {
                NativeBrowserActivity.dismissAndLoadUrl((NativeBrowserActivity)this.first, (String)this.second, view);
                break;
            }
            case 1: {
                NativeBrowserActivity.onOpenCurrentInBrowserClicked((NativeBrowserActivity)this.first, (String)this.second, view);
                break;
            }
            default: {
                ShareActivity.onCancelButtonClick((BottomSheetDialog)this.first, (ShareActivity)this.second, view);
            }
        }
    }
}
