/*
 * Mutable holder, marked with InvokeArg, for an account string and a reason string; both stay null
 * until their setters run.
 */
package com.dorsavio.zhixin.plugin;

import app.tauri.annotation.InvokeArg;

@InvokeArg
public final class AuthenticateBiometricLoginArgs {
    private String account;
    private String reason;

    public final String getAccount() {
        return this.account;
    }

    public final String getReason() {
        return this.reason;
    }

    public final void setAccount(String account) {
        this.account = account;
    }

    public final void setReason(String reason) {
        this.reason = reason;
    }
}
