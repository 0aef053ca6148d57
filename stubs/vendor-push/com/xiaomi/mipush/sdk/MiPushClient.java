/*
 * Stand-in for the Xiaomi push SDK's client (not served by any registry). There is no push server
 * here: registration records the app id and key, and no registration id exists until a register result
 * is delivered to the app's receiver (PushMessageReceiver).
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.util.Log;

public final class MiPushClient {
    static String appId;
    static String appKey;
    static String regId;

    private MiPushClient() {}

    public static void registerPush(Context context, String appId, String appKey) {
        MiPushClient.appId = appId;
        MiPushClient.appKey = appKey;
        Log.i("MiPushClient", "registerPush appId=" + appId + " (no push server here: a register result comes only when delivered to the receiver)");
    }

    public static String getRegId(Context context) {
        return regId;
    }
}
