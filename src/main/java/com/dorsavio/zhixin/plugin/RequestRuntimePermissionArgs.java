/*
 * Names the runtime permission a request command targets. It is a free-form string, not checked
 * here, and null if omitted.
 */
package com.dorsavio.zhixin.plugin;

import app.tauri.annotation.InvokeArg;

@InvokeArg
public final class RequestRuntimePermissionArgs {
    private String permissionType;

    public final String getPermissionType() {
        return this.permissionType;
    }

    public final void setPermissionType(String permissionType) {
        this.permissionType = permissionType;
    }
}
