/*
 * Stand-in for the vivo push SDK's receiver base (not served by any registry). vivo's push service
 * hands messages and the registration id to the app's declared receiver by broadcast
 * (com.vivo.pushclient.action.RECEIVE); here that broadcast carries "type" = transmission (with the
 * message's "message" string and its "params", a string map given as a Bundle) or reg_id (with
 * "regId").
 */
package com.vivo.push.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import com.vivo.push.model.UnvarnishedMessage;
import java.util.HashMap;
import java.util.Map;

public abstract class OpenClientPushMessageReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if ("reg_id".equals(intent.getStringExtra("type"))) {
            onReceiveRegId(context, intent.getStringExtra("regId"));
            return;
        }
        Map<String, String> params = new HashMap<>();
        Bundle bundle = intent.getBundleExtra("params");
        if (bundle != null) for (String key : bundle.keySet()) params.put(key, bundle.getString(key));
        onTransmissionMessage(context, new UnvarnishedMessage(intent.getStringExtra("message"), params));
    }

    public void onReceiveRegId(Context context, String regId) {}

    public void onTransmissionMessage(Context context, UnvarnishedMessage message) {}
}
