package com.dorsavio.zhixin;

import M4.a_2;

/**
 * kind 0 runs the holder's hide action. Any other value runs its clear action.
 */
public final class SplashHolderRunnable implements Runnable {
    public final a_2 holder;
    public final int kind;

    public SplashHolderRunnable(a_2 holder, int kind) {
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
