/*
 * Identifies a video compression task by its id. taskId is null when omitted.
 */
package com.dorsavio.zhixin.plugin;

import app.tauri.annotation.InvokeArg;

@InvokeArg
public final class VideoCompressTaskArgs {
    private String taskId;

    public final String getTaskId() {
        return this.taskId;
    }

    public final void setTaskId(String taskId) {
        this.taskId = taskId;
    }
}
