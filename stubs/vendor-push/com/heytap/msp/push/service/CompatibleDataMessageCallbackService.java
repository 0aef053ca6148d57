/*
 * Stand-in for the OPPO (HeyTap) push SDK's service for older ColorOS push (not served by any
 * registry), started with action com.coloros.mcs.action.RECEIVE_MCS_MESSAGE; the intent carries
 * the message's "content" and "description".
 */
package com.heytap.msp.push.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import com.heytap.msp.push.mode.DataMessage;

public class CompatibleDataMessageCallbackService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            processMessage(getApplicationContext(), new DataMessage(intent.getStringExtra("content"), intent.getStringExtra("description")));
        }
        return START_NOT_STICKY;
    }

    public void processMessage(Context context, DataMessage message) {}
}
