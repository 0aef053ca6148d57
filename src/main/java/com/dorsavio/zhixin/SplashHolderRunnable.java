/*
 * Holds a Kotlin no-argument function for a later run. Kind 0 passes it to
 * SplashScreen.invokeHideAction, and any other kind passes it to invokeClearAction.
 */
package com.dorsavio.zhixin;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class SplashHolderRunnable implements Runnable {
    public final Function0<Unit> holder;
    public final int kind;

    public SplashHolderRunnable(Function0<Unit> holder, int kind) {
        this.kind = kind;
        this.holder = holder;
    }

    @Override
    public void run() {
        switch (this.kind) {
            case 0 -> SplashScreen.invokeHideAction(this.holder);
            default -> SplashScreen.invokeClearAction(this.holder);
        }
    }
}
