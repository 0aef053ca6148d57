/*
 * Stand-in for the OPPO (HeyTap) push SDK's manager (not served by any registry). No OPPO push
 * service exists here: the device is reported as unsupported and register answers an error.
 */
package com.heytap.msp.push;

import android.content.Context;
import com.heytap.msp.push.callback.ICallBackResultService;

public final class HeytapPushManager {
    private static String registerId;

    private HeytapPushManager() {}

    public static void init(Context context, boolean debug) {}

    public static boolean isSupportPush(Context context) {
        return false;
    }

    public static void register(Context context, String appKey, String appSecret, ICallBackResultService callback) {
        callback.onError(-1, "push service not available");
    }

    public static String getRegisterID() {
        return registerId;
    }
}
