/*
 * Mutable holder, marked with InvokeArg, for a file name and a path; both fields stay null until
 * their setters run.
 */
package com.dorsavio.zhixin.plugin;

import app.tauri.annotation.InvokeArg;

@InvokeArg
public final class FileArgs {
    private String fileName;
    private String path;

    public final String getFileName() {
        return this.fileName;
    }

    public final String getPath() {
        return this.path;
    }

    public final void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public final void setPath(String path) {
        this.path = path;
    }
}
