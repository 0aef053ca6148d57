/*
 * Carries the inputs of a video compression call: source and output paths, a task id string, and
 * two optional integer limits.
 */
package com.dorsavio.zhixin.plugin;

import app.tauri.annotation.InvokeArg;

@InvokeArg
public final class CompressVideoArgs {
    /**
     * These are boxed Integers, so null means no value was given, unlike an int field, which would
     * default to zero.
     */
    private Integer maxDimension;
    private Integer targetBitrate;
    private String inputPath;
    private String outputPath;
    /**
     * Stored exactly as given; nothing here checks for a null, empty or repeated id.
     */
    private String taskId;

    public final String getInputPath() {
        return this.inputPath;
    }

    public final Integer getMaxDimension() {
        return this.maxDimension;
    }

    public final String getOutputPath() {
        return this.outputPath;
    }

    public final Integer getTargetBitrate() {
        return this.targetBitrate;
    }

    public final String getTaskId() {
        return this.taskId;
    }

    public final void setInputPath(String inputPath) {
        this.inputPath = inputPath;
    }

    public final void setMaxDimension(Integer maxDimension) {
        this.maxDimension = maxDimension;
    }

    public final void setOutputPath(String outputPath) {
        this.outputPath = outputPath;
    }

    public final void setTargetBitrate(Integer targetBitrate) {
        this.targetBitrate = targetBitrate;
    }

    public final void setTaskId(String taskId) {
        this.taskId = taskId;
    }
}
