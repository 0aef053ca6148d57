package com.dorsavio.zhixin.plugin;

import app.tauri.plugin.Invoke;

/**
 * Parameter order fixes kind. (ZhixinPlugin, String, Invoke) runs WeChat login with text as the
 * app id. (String, ZhixinPlugin, Invoke) runs the runtime permission request with text as the
 * permission type.
 */
public final class ZhixinPluginRunnable implements Runnable {
    public final ZhixinPlugin plugin;
    public final String text;
    public final Invoke invoke;
    public final int kind;

    public ZhixinPluginRunnable(ZhixinPlugin plugin, String appId, Invoke invoke) {
        this.kind = 1;
        this.plugin = plugin;
        this.text = appId;
        this.invoke = invoke;
    }

    /**
     * Same types as the other constructor, so swapping the first two arguments changes which
     * action runs.
     */
    public ZhixinPluginRunnable(String permissionType, ZhixinPlugin plugin, Invoke invoke) {
        this.kind = 0;
        this.text = permissionType;
        this.plugin = plugin;
        this.invoke = invoke;
    }

    @Override
    public void run() {
        switch (this.kind) {
            case 0 -> ZhixinPlugin.runRequestRuntimePermission(this.plugin, this.text, this.invoke);
            default -> ZhixinPlugin.runWechatLogin(this.plugin, this.text, this.invoke);
        }
    }
}
