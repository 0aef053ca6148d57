/*
 * Handles OPPO data messages delivered to the compatible callback service. It uses the content, or
 * the description when the content is null or blank, as the payload. The payload is passed to
 * PushPayloadParser tagged "oppo".
 */
package com.dorsavio.zhixin.push;

import kotlin.text.StringsKt;

import android.content.Context;

import com.heytap.msp.push.mode.DataMessage;
import com.heytap.msp.push.service.CompatibleDataMessageCallbackService;
import com.dorsavio.zhixin.plugin.PushPayloadParser;

public final class OppoCompatiblePushReceiver extends CompatibleDataMessageCallbackService {

    @Override
    public void processMessage(Context context, DataMessage dataMessage) {
        super.processMessage(context, dataMessage);
        if (context == null || dataMessage == null) return;
        
        String payload = dataMessage.getContent();
        // Example: content "   " falls back to the description. The description itself may be null
        // and is forwarded unchanged.
        if (payload == null || StringsKt.isBlank(payload)) {
            payload = dataMessage.getDescription();
        }
        
        PushPayloadParser.handleIncomingPush(context.getApplicationContext(), payload, "oppo");
    }
}
