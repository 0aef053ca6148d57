/*
 * Stand-in for the Xiaomi push SDK's message receiver base (not served by any registry). The SDK
 * hands messages and command results to the app's declared receiver by broadcast
 * (com.xiaomi.mipush.RECEIVE_MESSAGE / MESSAGE_ARRIVED); here that broadcast carries them as plain
 * extras: "type" = pass_through | notification_arrived | notification_clicked | register | command;
 * a message's "content", "title", "description" and "payload" (its extra map's "payload" entry);
 * a result's "command" (register for type register), "result_code" (long, 0 = success), "reason"
 * and "args" (string list; for register the registration id). A register result reaches both
 * onReceiveRegisterResult and onCommandResult, as with the SDK, which keeps a successful one's id for
 * MiPushClient.getRegId.
 */
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class PushMessageReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String type = intent.getStringExtra("type");
        if ("register".equals(type) || "command".equals(type)) {
            String command = "register".equals(type) ? "register" : intent.getStringExtra("command");
            List<String> args = intent.getStringArrayListExtra("args");
            MiPushCommandMessage result = new MiPushCommandMessage(command, intent.getLongExtra("result_code", 0L),
                    intent.getStringExtra("reason"), args);
            if ("register".equals(type) && result.getResultCode() == 0L && args != null && !args.isEmpty()) MiPushClient.regId = args.get(0);
            if ("register".equals(type)) onReceiveRegisterResult(context, result);
            onCommandResult(context, result);
            return;
        }
        Map<String, String> extra = new HashMap<>();
        if (intent.hasExtra("payload")) extra.put("payload", intent.getStringExtra("payload"));
        MiPushMessage message = new MiPushMessage(intent.getStringExtra("content"), intent.getStringExtra("title"),
                intent.getStringExtra("description"), extra);
        if ("notification_arrived".equals(type)) onNotificationMessageArrived(context, message);
        else if ("notification_clicked".equals(type)) onNotificationMessageClicked(context, message);
        else onReceivePassThroughMessage(context, message);
    }

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {}

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {}

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {}

    public void onCommandResult(Context context, MiPushCommandMessage message) {}

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {}
}
