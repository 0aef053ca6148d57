package com.dorsavio.zhixin.plugin;

import android.util.Log;

/**
 * Runs a parameterless action chosen by kind.
 */
public final class SimpleDispatchRunnable implements Runnable {
    // Selects which action run() performs.
    public final int kind;

    public SimpleDispatchRunnable(int kind) {
        this.kind = kind;
    }

    private final void doNothing() {
    }

    @Override
    public final void run() {
        // Kinds 2 to 4 replay the pending call through three different delay methods. Kind 5 does
        // nothing, and any kind above 5 only writes a debug log line.
        switch (this.kind) {
            case 0: {
                CallWakeupHelper.exitSessionIfNotCalling();
                break;
            }
            case 1: {
                CallWakeupHelper.dismissIncomingOverlay();
                break;
            }
            case 2: {
                ZhixinPlugin.replayPendingCallAfterShortDelay();
                break;
            }
            case 3: {
                ZhixinPlugin.replayPendingCallAfterMediumDelay();
                break;
            }
            case 4: {
                ZhixinPlugin.replayPendingCallAfterLongDelay();
                break;
            }
            case 5: {
                break;
            }
            default: {
                Log.d("Camera2CapturePipeline", "enableExternalFlashAeMode disabled");
            }
        }
    }
}
