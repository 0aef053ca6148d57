package com.dorsavio.zhixin;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import java.util.Map;

/**
 * kind 0 expects a permissions Map as input. Any other kind expects an ActivityResult, and a mismatched
 * input throws ClassCastException.
 */
public final class WryResultCallback implements ActivityResultCallback<Object> {
    public final WryActivity activity;
    public final int kind;

    public WryResultCallback(WryActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onActivityResult(Object input) {
        switch (this.kind) {
            case 0 -> WryActivity.handlePermissionsResult(this.activity, (Map) input);
            default -> WryActivity.handleActivityResult(this.activity, (ActivityResult) input);
        }
    }
}
