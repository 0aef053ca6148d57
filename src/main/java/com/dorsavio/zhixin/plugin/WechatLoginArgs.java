/*
 * Single appId argument for a WeChat login command. It is null when the caller omits it.
 */
package com.dorsavio.zhixin.plugin;

import app.tauri.annotation.InvokeArg;

@InvokeArg
public final class WechatLoginArgs {
    private String appId;

    public final String getAppId() {
        return this.appId;
    }

    public final void setAppId(String appId) {
        this.appId = appId;
    }
}
