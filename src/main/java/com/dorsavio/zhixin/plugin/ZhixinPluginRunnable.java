package com.dorsavio.zhixin.plugin;

import app.tauri.plugin.Invoke;

/**
 * Parameter order fixes kind. (ZhixinPlugin, String, Invoke) runs WeChat login with text as the
 * token. (String, ZhixinPlugin, Invoke) runs the runtime permission request with text.
 */
public final class ZhixinPluginRunnable implements Runnable {
    public final ZhixinPlugin plugin;
    public final String text;
    public final Invoke invoke;
    public final int kind;

    public ZhixinPluginRunnable(ZhixinPlugin owner, String content, Invoke callback) {
        this.kind = 1;
        this.plugin = owner;
        this.text = content;
        this.invoke = callback;
    }

    /**
     * Same types as the other constructor, so swapping the first two arguments changes which
     * action runs.
     */
    public ZhixinPluginRunnable(String token, ZhixinPlugin owner, Invoke callback) {
        this.kind = 0;
        this.text = token;
        this.plugin = owner;
        this.invoke = callback;
    }

    @Override
    public void run() {
        switch (this.kind) {
            case 0 -> {
                ZhixinPlugin owner = this.plugin;
                Invoke callback = this.invoke;
                ZhixinPlugin.runRequestRuntimePermission(owner, this.text, callback);
            }
            default -> {
                String token = this.text;
                Invoke callback = this.invoke;
                ZhixinPlugin.runWechatLogin(this.plugin, token, callback);
            }
        }
    }
}
