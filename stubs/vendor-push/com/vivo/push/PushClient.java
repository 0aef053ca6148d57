/*
 * Stand-in for the vivo push SDK's client (not served by any registry). Without vivo's push
 * service, turnOnPush answers a failure state unless initialize was given privacy consent first,
 * and no registration id exists.
 */
package com.vivo.push;

import android.content.Context;
import com.vivo.push.listener.IPushQueryActionListener;

public final class PushClient {
    private static PushClient instance;
    private PushConfig config;

    private PushClient() {}

    public static synchronized PushClient getInstance(Context context) {
        if (instance == null) instance = new PushClient();
        return instance;
    }

    public void initialize(PushConfig config) {
        this.config = config;
    }

    public void turnOnPush(IPushActionListener listener) {
        listener.onStateChanged(config != null && config.agreePrivacyStatement ? 0 : 101);
    }

    public void getRegId(IPushQueryActionListener listener) {
        listener.onFail(10002);
    }
}
