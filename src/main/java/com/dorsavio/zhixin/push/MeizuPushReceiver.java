/*
 * Receives Meizu push callbacks. Message strings go to PushPayloadParser tagged "meizu". The push
 * ID from a registration result is treated as the token, and this receiver builds the token event
 * itself and triggers it on the plugin instance. The unregister, switch, tag and alias status
 * callbacks do nothing.
 */
package com.dorsavio.zhixin.push;

import android.content.Context;
import android.util.Log;

import app.tauri.plugin.JSObject;
import app.tauri.plugin.Plugin;

import com.meizu.cloud.pushsdk.MzPushMessageReceiver;
import com.meizu.cloud.pushsdk.platform.message.PushSwitchStatus;
import com.meizu.cloud.pushsdk.platform.message.RegisterStatus;
import com.meizu.cloud.pushsdk.platform.message.SubAliasStatus;
import com.meizu.cloud.pushsdk.platform.message.SubTagsStatus;
import com.meizu.cloud.pushsdk.platform.message.UnRegisterStatus;
import com.dorsavio.zhixin.plugin.PushPayloadParser;
import com.dorsavio.zhixin.plugin.ZhixinPlugin;

public final class MeizuPushReceiver extends MzPushMessageReceiver {
    private final String TAG = "MeizuPushReceiver";

    @Override
    public void onMessage(Context context, String message) {
        super.onMessage(context, message);
        // super.onMessage runs before the null check, so the superclass sees null input too.
        if (context == null || message == null) return;
        PushPayloadParser.handleIncomingPush(context.getApplicationContext(), message, "meizu");
    }

    @Override
    public void onRegisterStatus(Context context, RegisterStatus status) {
        // Only a null status or a null push ID is rejected, so an empty push ID is still sent.
        if (status == null || status.getPushId() == null) return;
        String token = status.getPushId();
        Log.i(TAG, "Receive Meizu Push Token: " + token);
        try {
            // The event is named "onPushTokenReceived" and carries the keys "vendor" and "token".
            JSObject payload = new JSObject();
            payload.put("vendor", "meizu");
            payload.put("token", token);

            // If getInstance returns null, the token is dropped with no log and no retry.
            Plugin plugin = ZhixinPlugin.Companion.getInstance();
            if (plugin != null) {
                plugin.trigger("onPushTokenReceived", payload);
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed to send Meizu token to Tauri", e);
        }
    }

    /**
     * These status callbacks are intentionally empty and do not call super.
     */
    @Override
    public void onUnRegisterStatus(Context context, UnRegisterStatus status) {}

    @Override
    public void onPushStatus(Context context, PushSwitchStatus status) {}

    @Override
    public void onSubTagsStatus(Context context, SubTagsStatus status) {}

    @Override
    public void onSubAliasStatus(Context context, SubAliasStatus status) {}
}
