/*
 * Holds the options of an open-camera command as boxed types. Each of continuous, maxCount and
 * mode reads null when the caller leaves it out, and any default is up to the code that reads
 * them.
 */
package com.dorsavio.zhixin.plugin;

import app.tauri.annotation.InvokeArg;

@InvokeArg
public final class OpenCameraArgs {
    private Boolean continuous;
    private Integer maxCount;
    private String mode;

    public final Boolean getContinuous() {
        return this.continuous;
    }

    public final Integer getMaxCount() {
        return this.maxCount;
    }

    public final String getMode() {
        return this.mode;
    }

    public final void setContinuous(Boolean continuous) {
        this.continuous = continuous;
    }

    public final void setMaxCount(Integer maxCount) {
        this.maxCount = maxCount;
    }

    public final void setMode(String mode) {
        this.mode = mode;
    }
}
