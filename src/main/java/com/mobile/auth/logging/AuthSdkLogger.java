/*
 * Static logging helpers that write to the Android log only after debug output is switched on,
 * prefixing each tag with "CMCC-SDK:".
 */
package com.mobile.auth.logging;

import android.util.Log;

public class AuthSdkLogger {
    private final static AuthSdkLogger instance = new AuthSdkLogger();
    /**
     * Starts false, so error and debug stay silent until setDebugEnabled(true) is called.
     */
    private static boolean debugEnabled = false;

    public static void error(String tag, String message) {
        if (debugEnabled) {
            // Concatenating with an empty string turns a null message into the text "null".
            Log.e("CMCC-SDK:" + tag, "" + message);
        }
    }
    public static void setDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }
    public static void debug(String tag, String message) {
        if (debugEnabled) {
            Log.d("CMCC-SDK:" + tag, "" + message);
        }
    }
}
