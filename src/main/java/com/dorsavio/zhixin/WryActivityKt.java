package com.dorsavio.zhixin;

public final class WryActivityKt {
    /**
     * Private, so only code inside this class can refer to this key.
     */
    private static final String ACTIVITY_ID_KEY = "__wryActivityId";
}
