/*
 * Defers one of two ZhixinPlugin handlers that take an on/off flag and the Invoke to answer, so
 * the whole call can be handed over as a Runnable.
 */
package com.dorsavio.zhixin.plugin;

import app.tauri.plugin.Invoke;

public final class BooleanInvokeRunnable implements Runnable {
    // Selects which ZhixinPlugin handler run() forwards to.
    public final int kind;
    public final ZhixinPlugin plugin;
    /**
     * Passed unchanged to whichever handler kind selects.
     */
    public final boolean flag;
    public final Invoke invoke;

    public BooleanInvokeRunnable(ZhixinPlugin plugin, boolean flag, Invoke invoke, int kind) {
        this.kind = kind;
        this.plugin = plugin;
        this.flag = flag;
        this.invoke = invoke;
    }

    @Override
    public final void run() {
        // Kind 0 applies the flag to communication mode. Any other value applies it to the
        // speakerphone.
        switch (this.kind) {
            case 0: {
                ZhixinPlugin.runSetCommunicationMode(this.plugin, this.flag, this.invoke);
                break;
            }
            default: {
                ZhixinPlugin.runSetSpeakerphoneOn(this.plugin, this.flag, this.invoke);
            }
        }
    }
}
