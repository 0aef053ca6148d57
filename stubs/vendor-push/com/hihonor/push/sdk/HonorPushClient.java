/*
 * Stand-in for the Honor push SDK's client (not served by any registry). Without Honor's push
 * service on the device, getPushToken fails through the callback.
 */
package com.hihonor.push.sdk;

import android.content.Context;

public final class HonorPushClient {
    private static final HonorPushClient INSTANCE = new HonorPushClient();
    private Context context;

    private HonorPushClient() {}

    public static HonorPushClient getInstance() {
        return INSTANCE;
    }

    public void init(Context context, boolean autoInitToken) {
        this.context = context;
    }

    public void getPushToken(HonorPushCallback<String> callback) {
        if (context == null) callback.onFailure(-1, "not initialized");
        else callback.onFailure(8002008, "push service not available");
    }
}
