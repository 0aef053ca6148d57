/*
 * Options for a message-sound command.
 */
package com.dorsavio.zhixin.plugin;

import app.tauri.annotation.InvokeArg;

@InvokeArg
public final class PlayMessageSoundArgs {
    /**
     * Both flags start true, so a caller that sets neither gets sound and vibration. Only an
     * explicit false turns either one off.
     */
    private boolean sound = true;
    private boolean vibrate = true;

    public final boolean getSound() {
        return this.sound;
    }

    public final boolean getVibrate() {
        return this.vibrate;
    }

    public final void setSound(boolean sound) {
        this.sound = sound;
    }

    public final void setVibrate(boolean vibrate) {
        this.vibrate = vibrate;
    }
}
