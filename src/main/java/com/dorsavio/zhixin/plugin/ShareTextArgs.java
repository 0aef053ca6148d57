/*
 * Text and an optional title for a share command. Both are nullable Strings, and nothing here
 * checks for empty or missing text.
 */
package com.dorsavio.zhixin.plugin;

import app.tauri.annotation.InvokeArg;

@InvokeArg
public final class ShareTextArgs {
    private String text;
    private String title;

    public final String getText() {
        return this.text;
    }

    public final String getTitle() {
        return this.title;
    }

    public final void setText(String text) {
        this.text = text;
    }

    public final void setTitle(String title) {
        this.title = title;
    }
}
