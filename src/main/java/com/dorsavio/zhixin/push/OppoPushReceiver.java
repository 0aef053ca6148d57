/*
 * Handles OPPO data messages for the standard DataMessageCallbackService. The handling matches
 * OppoCompatiblePushReceiver, including the tag "oppo", so the parser cannot tell which service
 * delivered a message.
 */
package com.dorsavio.zhixin.push;

import kotlin.text.StringsKt;

import android.content.Context;

import com.heytap.msp.push.mode.DataMessage;
import com.heytap.msp.push.service.DataMessageCallbackService;
import com.dorsavio.zhixin.plugin.PushPayloadParser;

public final class OppoPushReceiver extends DataMessageCallbackService {
    @Override
    public void processMessage(Context context, DataMessage dataMessage) {
        super.processMessage(context, dataMessage);
        if (context == null || dataMessage == null) return;
        
        String payload = dataMessage.getContent();
        // Whitespace-only content counts as missing, and the description is used even if it is
        // null.
        if (payload == null || StringsKt.isBlank(payload)) {
            payload = dataMessage.getDescription();
        }
        PushPayloadParser.handleIncomingPush(context.getApplicationContext(), payload, "oppo");
    }
}
