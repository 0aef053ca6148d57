/*
 * Receives Huawei HMS callbacks and feeds them into the same parser and token paths, tagged
 * "huawei". A message can carry its content as a data string or as a map, and the parser receives
 * whichever form is usable as an untyped Object.
 */
package com.dorsavio.zhixin.push;

import kotlin.text.StringsKt;

import android.util.Log;

import com.huawei.hms.push.HmsMessageService;
import com.huawei.hms.push.RemoteMessage;
import com.dorsavio.zhixin.plugin.PushPayloadParser;
import com.dorsavio.zhixin.plugin.ZhixinPlugin;

public final class HwPushService extends HmsMessageService {
    private final String TAG = "HwPushService";

    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);
        if (message == null) return;
        
        // Declared as Object because it holds either the data string or the map from getDataOfMap.
        Object payload;
        // 优先使用 data 字符串
        if (message.getData() != null && !StringsKt.isBlank(message.getData())) {
            payload = message.getData();
        } else {
            // 如果没有有效的 data，退回到 Map 模式
            payload = message.getDataOfMap();
        }
        PushPayloadParser.handleIncomingPush(getApplicationContext(), payload, "huawei");
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        Log.i(TAG, "\u2705 [HwPushService] Receive Huawei Push Token asynchronously: " + token);
        // Null or empty tokens are ignored. Failures of the plugin call are only logged.
        if (token == null || token.length() == 0) return;
        try {
            ZhixinPlugin.Companion.onPushTokenReceived("huawei", token);
        } catch (Exception e) {
            Log.e(TAG, "Failed to send Huawei token to Tauri: " + e.getMessage());
        }
    }

}
