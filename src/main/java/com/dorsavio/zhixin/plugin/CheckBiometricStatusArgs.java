/*
 * Mutable holder, marked with InvokeArg, for a single account string that stays null until set.
 */
package com.dorsavio.zhixin.plugin;

import app.tauri.annotation.InvokeArg;

@InvokeArg
public final class CheckBiometricStatusArgs {
    private String account;

    public final String getAccount() {
        return this.account;
    }

    public final void setAccount(String account) {
        this.account = account;
    }
}
