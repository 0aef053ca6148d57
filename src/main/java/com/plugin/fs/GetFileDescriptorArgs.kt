/*
 * Arguments parsed for getFileDescriptor: the URI to open and its mode string.
 */
package com.plugin.fs

import app.tauri.annotation.InvokeArg

@InvokeArg
class GetFileDescriptorArgs {
    lateinit var uri: String
    lateinit var mode: String
}
