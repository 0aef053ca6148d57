/*
 * Arguments of an image-pick command. mimeType and multiple are nullable, so a missing value reads
 * as null rather than false or empty, and readers need their own fallback.
 */
package com.dorsavio.zhixin.plugin;

import app.tauri.annotation.InvokeArg;

@InvokeArg
public final class PickImagesArgs {
    private String mimeType;
    private Boolean multiple;

    public final String getMimeType() {
        return this.mimeType;
    }

    public final Boolean getMultiple() {
        return this.multiple;
    }

    public final void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public final void setMultiple(Boolean multiple) {
        this.multiple = multiple;
    }
}
