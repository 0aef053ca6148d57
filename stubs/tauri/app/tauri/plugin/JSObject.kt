/* Stand-in for Tauri's Android JSObject / JSArray: JSON values sent to and from the page. */
package app.tauri.plugin

import org.json.JSONArray
import org.json.JSONObject

class JSObject : JSONObject {
    constructor() : super()
    constructor(json: String) : super(json)

    fun getInteger(name: String): Int? = (opt(name) as? Number)?.toInt()

    fun getBoolean(name: String, defaultValue: Boolean): Boolean = optBoolean(name, defaultValue)
}

class JSArray : JSONArray {
    constructor() : super()
    constructor(json: String) : super(json)
}
