/*
 * Wraps one opaque payload string for a call-notification command. Its format is left to the code
 * that reads it.
 */
package com.dorsavio.zhixin.plugin;

import app.tauri.annotation.InvokeArg;

@InvokeArg
public final class ShowCallNotificationArgs {
    private String payload;

    public final String getPayload() {
        return this.payload;
    }

    public final void setPayload(String payload) {
        this.payload = payload;
    }
}
