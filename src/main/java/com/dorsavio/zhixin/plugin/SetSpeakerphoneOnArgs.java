/*
 * Holds a single on/off flag as a Boolean, so an omitted value reads null instead of false.
 */
package com.dorsavio.zhixin.plugin;

import app.tauri.annotation.InvokeArg;

@InvokeArg
public final class SetSpeakerphoneOnArgs {
    private Boolean enable;

    public final Boolean getEnable() {
        return this.enable;
    }

    public final void setEnable(Boolean enable) {
        this.enable = enable;
    }
}
