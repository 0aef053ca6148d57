/*
 * Theme arguments. isDark is a primitive and reads false when never set, while pattern stays null.
 * isDark() and setDark() are the accessor pair for that flag.
 */
package com.dorsavio.zhixin.plugin;

import app.tauri.annotation.InvokeArg;

@InvokeArg
public final class SetThemeModeArgs {
    private boolean isDark;
    private String pattern;

    public final String getPattern() {
        return this.pattern;
    }

    public final boolean isDark() {
        return this.isDark;
    }

    public final void setDark(boolean isDark) {
        this.isDark = isDark;
    }

    public final void setPattern(String pattern) {
        this.pattern = pattern;
    }
}
