/*
 * Carries an account, a user id and a refresh token for a save-biometric-credential command. All
 * three are plain Strings, null when omitted, and nothing here checks or transforms them.
 */
package com.dorsavio.zhixin.plugin;

import app.tauri.annotation.InvokeArg;

@InvokeArg
public final class SaveBiometricCredentialArgs {
    private String account;
    private String refreshToken;
    private String uid;

    public final String getAccount() {
        return this.account;
    }

    public final String getRefreshToken() {
        return this.refreshToken;
    }

    public final String getUid() {
        return this.uid;
    }

    public final void setAccount(String account) {
        this.account = account;
    }

    public final void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public final void setUid(String uid) {
        this.uid = uid;
    }
}
