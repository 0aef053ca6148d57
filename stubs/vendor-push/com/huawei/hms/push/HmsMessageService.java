/*
 * Stand-in for Huawei HMS push's message service base (not served by any registry). HMS Core starts
 * the app's declared service with action com.huawei.push.action.MESSAGING_EVENT; here that intent
 * carries "type" = message (with the message's "data" string) or new_token (with "token").
 */
package com.huawei.hms.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class HmsMessageService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            if ("new_token".equals(intent.getStringExtra("type"))) onNewToken(intent.getStringExtra("token"));
            else onMessageReceived(new RemoteMessage(intent.getStringExtra("data")));
        }
        return START_NOT_STICKY;
    }

    public void onMessageReceived(RemoteMessage message) {}

    public void onNewToken(String token) {}
}
