/*
 * Receives vivo callbacks. The registration ID is forwarded as the "vivo" push token to the
 * plugin. Transparent messages go to PushPayloadParser tagged "vivo", as either the message string
 * or its params.
 */
package com.dorsavio.zhixin.push;

import kotlin.text.StringsKt;

import android.content.Context;
import android.util.Log;

import com.dorsavio.zhixin.plugin.PushPayloadParser;
import com.dorsavio.zhixin.plugin.ZhixinPlugin;
import com.vivo.push.model.UnvarnishedMessage;
import com.vivo.push.sdk.OpenClientPushMessageReceiver;

public final class VivoPushReceiver extends OpenClientPushMessageReceiver {
    private final String TAG = "VivoPushReceiver";

    @Override
    public void onReceiveRegId(Context context, String regId) {
        super.onReceiveRegId(context, regId);
        // Null or empty IDs return before logging. An Exception from the plugin is logged with its
        // stack trace and not rethrown.
        if (regId == null || regId.length() == 0) return;
        Log.i(TAG, "Receive Vivo Push Token: " + regId);
        try {
            ZhixinPlugin.Companion.onPushTokenReceived("vivo", regId);
        } catch (Exception e) {
            Log.e(TAG, "Failed to send Vivo token to Tauri", e);
        }
    }

    @Override
    public void onTransmissionMessage(Context context, UnvarnishedMessage message) {
        super.onTransmissionMessage(context, message);
        if (context == null || message == null) return;
        
        // Declared as Object because it holds the message string or the value of getParams. The
        // params are chosen when the message is null or blank, such as "  ", and are passed on
        // even if they are null.
        Object payload = (message.getMessage() != null && !StringsKt.isBlank(message.getMessage()))
                ? message.getMessage()
                : message.getParams();
                
        PushPayloadParser.handleIncomingPush(context.getApplicationContext(), payload, "vivo");
    }
}
