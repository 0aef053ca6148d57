package com.dorsavio.zhixin;

import java.util.Map;

/**
 * kind 0 expects a permissions Map as input. Any other kind expects an f.a_2, and a mismatched
 * input throws ClassCastException.
 */
public final class WryResultCallback implements f.b_2 {
    public final WryActivity activity;
    public final int kind;

    public WryResultCallback(WryActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void b(Object input) {
        switch (this.kind) {
            case 0 -> WryActivity.handlePermissionsResult(this.activity, (Map) input);
            default -> WryActivity.handleActivityResult(this.activity, (f.a_2) input);
        }
    }
}
