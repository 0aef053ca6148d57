/*
 * Holds the single argument of a one-click login command. sdkSecret stays null when the caller
 * omits it.
 */
package com.dorsavio.zhixin.plugin;

import app.tauri.annotation.InvokeArg;

@InvokeArg
public final class OneClickLoginArgs {
    private String sdkSecret;

    public final String getSdkSecret() {
        return this.sdkSecret;
    }

    public final void setSdkSecret(String sdkSecret) {
        this.sdkSecret = sdkSecret;
    }
}
