/*
 * Stand-in for the Honor push SDK's message service base (not served by any registry). Honor's push
 * service starts the app's declared service with action com.hihonor.push.action.MESSAGING_EVENT;
 * here that intent carries "type" = message (with "data") or new_token (with "token").
 */
package com.hihonor.push.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class HonorMessageService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            if ("new_token".equals(intent.getStringExtra("type"))) onNewToken(intent.getStringExtra("token"));
            else onMessageReceived(new HonorPushDataMsg(intent.getStringExtra("data")));
        }
        return START_NOT_STICKY;
    }

    public void onMessageReceived(HonorPushDataMsg message) {}

    public void onNewToken(String token) {}
}
