/*
 * Defers one of five argument-free static calls on CallWakeupHelper or ZhixinPlugin, chosen by
 * kind.
 */
package com.dorsavio.zhixin.plugin;

public final class SimpleDispatchRunnable implements Runnable {
    // Selects which action run() performs.
    public final int kind;

    public SimpleDispatchRunnable(int kind) {
        this.kind = kind;
    }

    /**
     * The switch has no default branch, so any kind outside 0 to 4 makes run do nothing rather
     * than fall through to a handler.
     */
    @Override
    public final void run() {
        // Kinds 2 to 4 replay the pending call through three different delay methods.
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
        }
    }
}
