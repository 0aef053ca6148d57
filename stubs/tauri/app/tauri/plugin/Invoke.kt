/*
 * Stand-in for Tauri's Android Invoke: one command call from the page. Its arguments are JSON,
 * read into an @InvokeArg class by Jackson (configured as Tauri's: fields are read by their names,
 * a null for a primitive fails); resolve/reject hand the answer to the sender once.
 */
package app.tauri.plugin

import com.fasterxml.jackson.annotation.JsonAutoDetect
import com.fasterxml.jackson.annotation.PropertyAccessor
import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.ObjectMapper

class Invoke(
    val command: String,
    private val argsJson: String,
    private val onAnswer: (ok: Boolean, payload: String) -> Unit,
) {
    fun <T> parseArgs(cls: Class<T>): T = mapper.readValue(argsJson.ifBlank { "{}" }, cls)

    fun resolve(data: JSObject) = onAnswer(true, data.toString())

    fun resolve() = onAnswer(true, "null")

    fun reject(message: String?) = onAnswer(false, message ?: "error")

    companion object {
        private val mapper = ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
            .enable(DeserializationFeature.FAIL_ON_NULL_FOR_PRIMITIVES)
            .setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY)
    }
}
