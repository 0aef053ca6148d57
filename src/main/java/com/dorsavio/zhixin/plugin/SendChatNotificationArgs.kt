/*
 * Holds the title, body and room id for a chat notification command; each defaults to "".
 */
package com.dorsavio.zhixin.plugin

import app.tauri.annotation.InvokeArg

@InvokeArg
class SendChatNotificationArgs {
    var title: String = ""
    var body: String = ""
    var roomId: String = ""
}
