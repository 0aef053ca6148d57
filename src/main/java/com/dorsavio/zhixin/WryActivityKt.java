package com.dorsavio.zhixin;

public final class WryActivityKt {
    /**
     * The intent extra naming the activity's web view id (read by WryActivity).
     */
    static final String ACTIVITY_ID_KEY = "__wryActivityId";
}
