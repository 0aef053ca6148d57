/*
 * Stand-in for the carrier one-click login SDK's PhoneNumberAuthHelper (com.mobile.auth.gatewayauth,
 * a sign-in service that no registry serves), called members only. The SDK gets a token from the
 * carrier's gateway over mobile data; no carrier gateway can be reached here, so it answers as the SDK
 * does on a device without mobile data: every check, preload and login fails through the listeners
 * with its code 600008 (cellular network off). It never gives a token.
 */
package com.mobile.auth.gatewayauth;

import android.content.Context;

public class PhoneNumberAuthHelper {
    private static final String NO_MOBILE_DATA = "{\"code\":\"600008\",\"msg\":\"蜂窝网络未开启\",\"vendorName\":\"\"}";
    private static PhoneNumberAuthHelper instance;
    private TokenResultListener listener;

    private PhoneNumberAuthHelper() {}

    public static synchronized PhoneNumberAuthHelper getInstance(Context context, TokenResultListener listener) {
        if (instance == null) instance = new PhoneNumberAuthHelper();
        if (listener != null) instance.listener = listener;
        return instance;
    }

    public void setAuthListener(TokenResultListener listener) {
        this.listener = listener;
    }

    public void prohibitUseUtdid() {}

    public void setAuthSDKInfo(String secret) {}

    public void setAuthUIConfig(AuthUIConfig config) {}

    /** No SIM carrier is known without the gateway. */
    public String getCurrentCarrierName() {
        return "";
    }

    public void checkEnvAvailable(int type) {
        if (listener != null) listener.onTokenFailed(NO_MOBILE_DATA);
    }

    public void accelerateLoginPage(int timeout, PreLoginResultListener preListener) {
        preListener.onTokenFailed("", NO_MOBILE_DATA);
    }

    /** The login page is never shown: the token fetch fails first. */
    public void getLoginToken(Context context, int timeout) {
        if (listener != null) listener.onTokenFailed(NO_MOBILE_DATA);
    }

    public void hideLoginLoading() {}

    public void quitLoginPage() {}
}
