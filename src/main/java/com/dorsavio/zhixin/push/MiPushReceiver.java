/*
 * Receives Xiaomi MiPush callbacks. Registration results are handled in both
 * onReceiveRegisterResult and onCommandResult with identical logic, so a token is forwarded once
 * for each callback the SDK invokes. Notification arrival, notification click and pass-through
 * messages all resolve their payload with the same rule: non-blank content first, then the
 * "payload" extra. Each payload is passed to PushPayloadParser tagged "xiaomi", so the parser
 * receives a click exactly as it receives an arrival.
 */
package com.dorsavio.zhixin.push;

import kotlin.collections.CollectionsKt;

import kotlin.text.StringsKt;

import android.content.Context;
import android.util.Log;

import com.dorsavio.zhixin.plugin.PushPayloadParser;
import com.dorsavio.zhixin.plugin.ZhixinPlugin;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

public final class MiPushReceiver extends PushMessageReceiver {
    private final String TAG = "MiPushReceiver";

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        super.onReceiveRegisterResult(context, message);
        // The null check comes after super, so the superclass still sees the message.
        if (message == null) return;
        
        // The full result is logged before any filtering, so failed registrations and commands
        // other than "register" remain visible.
        Log.i(TAG, "onReceiveRegisterResult: command=" + message.getCommand() + 
            ", resultCode=" + message.getResultCode() + 
            ", reason=" + message.getReason() +
            ", args=" + message.getCommandArguments());
            
        String command = message.getCommand();
        // 检测到注册结果
        if ("register".equals(command)) {
            // The result code is a long, and only 0 counts as success. Any other code goes to the
            // error log with the reason.
            if (message.getResultCode() == 0L) {
                List<String> args = message.getCommandArguments();
                // The token is the first command argument. A null or empty argument list gives
                // null, and a blank first argument such as " " is skipped as well.
                String token = args != null ? CollectionsKt.firstOrNull(args) : null;
                if (token != null && !StringsKt.isBlank(token)) {
                    Log.i(TAG, "\u2705 [onReceiveRegisterResult] Receive Xiaomi Push Token: " + token);
                    // 将 Token 回传给插件
                    ZhixinPlugin.Companion.onPushTokenReceived("xiaomi", token);
                }
            } else {
                Log.e(TAG, "\u274c [onReceiveRegisterResult] MiPush register failed: code=" +
                    message.getResultCode() + ", reason=" + message.getReason());
            }
        }
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        super.onCommandResult(context, message);
        if (message == null) return;

        Log.i(TAG, "onCommandResult: command=" + message.getCommand() +
                ", resultCode=" + message.getResultCode() +
                ", reason=" + message.getReason() +
                ", args=" + message.getCommandArguments());

        String command = message.getCommand();
        if ("register".equals(command)) {
            // The token extraction here mirrors onReceiveRegisterResult: first argument,
            // non-blank, result code 0.
            if (message.getResultCode() == 0L) {
                List<String> args = message.getCommandArguments();
                String token = args != null ? CollectionsKt.firstOrNull(args) : null;
                if (token != null && !StringsKt.isBlank(token)) {
                    Log.i(TAG, "\u2705 [onCommandResult] Receive Xiaomi Push Token: " + token);
                    ZhixinPlugin.Companion.onPushTokenReceived("xiaomi", token);
                }
            } else {
                Log.e(TAG, "\u274c [onCommandResult] MiPush register failed: code=" +
                        message.getResultCode() + ", reason=" + message.getReason());
            }
        }
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        super.onNotificationMessageArrived(context, message);
        if (context == null || message == null) return;
        // Example: content "" with extra {"payload": "abc"} yields "abc". With no content and no
        // extras, null is still passed to the parser.
        String payload = (message.getContent() != null && !StringsKt.isBlank(message.getContent()))
                ? message.getContent()
                : (message.getExtra() != null ? message.getExtra().get("payload") : null);

        Log.i(TAG, "onNotificationMessageArrived: title=" + message.getTitle() +
                ", description=" + message.getDescription() +
                ", payload=" + payload);

        PushPayloadParser.handleIncomingPush(context.getApplicationContext(), payload, "xiaomi");
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        super.onNotificationMessageClicked(context, message);
        if (context == null || message == null) return;
        
        // The same payload rule as for arrival applies here, so the click is forwarded with no
        // marker that distinguishes it from an arrival.
        String payload = (message.getContent() != null && !StringsKt.isBlank(message.getContent()))
                ? message.getContent()
                : (message.getExtra() != null ? message.getExtra().get("payload") : null);

        Log.i(TAG, "onNotificationMessageClicked: title=" + message.getTitle() +
            ", description=" + message.getDescription() +
            ", payload=" + payload);
            
        PushPayloadParser.handleIncomingPush(context.getApplicationContext(), payload, "xiaomi");
    }

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        super.onReceivePassThroughMessage(context, message);
        if (context == null || message == null) return;
        
        // The same content-then-extra rule applies. The log has no description field here, unlike
        // the notification callbacks.
        String payload = (message.getContent() != null && !StringsKt.isBlank(message.getContent()))
                ? message.getContent()
                : (message.getExtra() != null ? message.getExtra().get("payload") : null);

        Log.i(TAG, "onReceivePassThroughMessage: title=" + message.getTitle() +
            ", payload=" + payload);

        PushPayloadParser.handleIncomingPush(context.getApplicationContext(), payload, "xiaomi");
    }
}
