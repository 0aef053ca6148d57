/*
 * Turns an incoming push payload from any vendor channel into JSON text and, if that JSON marks a
 * call, calls CallWakeupHelper.startRinging and then wakeUpAndBringToForeground. normalizeToJson
 * sends strings on to normalizeString. Payloads it cannot turn into JSON are logged and skipped.
 * Every exception is logged and swallowed.
 */
package com.dorsavio.zhixin.plugin

import android.content.Context
import android.util.Log
import java.net.URLDecoder
import org.json.JSONObject

object PushPayloadParser {
    private const val TAG = "PushPayloadParser"

    @JvmStatic
    fun handleIncomingPush(context: Context?, payload: Any?, vendor: String = "unknown") {
        // A null context or payload returns without logging.
        if (context == null || payload == null) return
        try {
            val json = normalizeToJson(payload)
            if (json.isNullOrBlank()) {
                Log.d(TAG, "[$vendor] Push payload is empty or not standard json, skipped.")
                return
            }
            Log.i(TAG, "[$vendor] Received normalized push payload: $json")
            val jsonObj = JSONObject(json)
            // Missing keys give "" and false, so a payload without any of the three markers
            // triggers nothing.
            if ("VOIP".equals(
                    jsonObj.optString("category"),
                    ignoreCase = true
                ) || jsonObj.optBoolean("isCall", false) || jsonObj.optBoolean("call", false)
            ) {
                Log.i(TAG, "⚡ [$vendor] Incoming call recognized, triggering wakeup & ringing...")
                CallWakeupHelper.startRinging(context.applicationContext)
                // The ringing starts first, and the wakeup receives the normalized JSON string,
                // not the original payload.
                CallWakeupHelper.wakeUpAndBringToForeground(context.applicationContext, json)
            }
        } catch (e: Exception) {
            Log.e(TAG, "[$vendor] Error parsing incoming push payload", e)
        }
    }

    // Accepts plain or URL-encoded JSON strings, maps and JSONObjects.
    private fun normalizeToJson(payload: Any?): String? = when (payload) {
        is Map<*, *> -> if (payload.isEmpty()) null else runCatching { JSONObject(payload).toString() }.getOrNull()
        is JSONObject -> payload.toString()
        is String -> normalizeString(payload)
        else -> null
    }

    /**
     * Returns text only when it is wrapped in braces, either as given or after URL decoding;
     * otherwise it returns null.
     */
    private fun normalizeString(value: String): String? {
        val raw = value.trim()
        return when {
            // Only the outer braces are checked, so "{bad}" passes here and fails later in
            // JSONObject, where handleIncomingPush catches it.
            raw.startsWith("{") && raw.endsWith("}") -> raw
            // For example, "%7B%22a%22%3A1%7D" decodes to {"a":1} and is kept; decoded text
            // without outer braces, or a decoding error, yields null.
            raw.contains("%7B") || raw.contains("%22") -> runCatching {
                URLDecoder.decode(raw, "UTF-8").trim()
            }.getOrNull()?.takeIf { it.startsWith("{") && it.endsWith("}") }
            else -> null
        }
    }
}
