/*
 * Path and time offset for a video thumbnail command. targetTime is a boxed Double, so an omitted
 * time reads null, and any fallback frame is up to the reader.
 */
package com.dorsavio.zhixin.plugin;

import app.tauri.annotation.InvokeArg;

@InvokeArg
public final class VideoThumbnailArgs {
    private Double targetTime;
    private String videoPath;

    public final Double getTargetTime() {
        return this.targetTime;
    }

    public final String getVideoPath() {
        return this.videoPath;
    }

    public final void setTargetTime(Double targetTime) {
        this.targetTime = targetTime;
    }

    public final void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }
}
