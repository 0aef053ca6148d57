/*
 * Stand-in for Huawei HMS's HmsInstanceId (not served by any registry). There is no HMS Core here,
 * so getToken answers empty, as the SDK does when the token is to arrive later through
 * HmsMessageService.onNewToken.
 */
package com.huawei.hms.aaid;

import android.content.Context;

public final class HmsInstanceId {
    private final Context context;

    private HmsInstanceId(Context context) {
        this.context = context;
    }

    public static HmsInstanceId getInstance(Context context) {
        return new HmsInstanceId(context);
    }

    public String getToken(String appId, String scope) {
        return "";
    }
}
