/*
 * Receives Honor push callbacks. Each data message is handed to
 * PushPayloadParser.handleIncomingPush with the application context and the vendor tag "honor".
 * Each new token is logged and passed to ZhixinPlugin.Companion.onPushTokenReceived.
 */
package com.dorsavio.zhixin.push;

import android.util.Log;

import com.hihonor.push.sdk.HonorMessageService;
import com.hihonor.push.sdk.HonorPushDataMsg;
import com.dorsavio.zhixin.plugin.PushPayloadParser;
import com.dorsavio.zhixin.plugin.ZhixinPlugin;

public final class HonorPushReceiver extends HonorMessageService {
    private final String TAG = "HonorPushReceiver";

    @Override
    public void onMessageReceived(HonorPushDataMsg event) {
        super.onMessageReceived(event);
        // The superclass callback has already run when a null message is dropped here.
        if (event == null) return;
        PushPayloadParser.handleIncomingPush(getApplicationContext(), event.getData(), "honor");
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        Log.i(TAG, "Receive Honor Push Token: " + token);
        // Null or empty tokens are not forwarded. An Exception from the plugin call is logged and
        // not rethrown.
        if (token == null || token.length() == 0) return;
        try {
            ZhixinPlugin.Companion.onPushTokenReceived("honor", token);
        } catch (Exception e) {
            Log.e(TAG, "Failed to send token to Tauri: " + e.getMessage());
        }
    }
}
