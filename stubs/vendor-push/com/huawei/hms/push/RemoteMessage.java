/*
 * Stand-in for Huawei HMS push's RemoteMessage (not served by any registry): the data string, and
 * its key/value map when the data is a JSON object.
 */
package com.huawei.hms.push;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import org.json.JSONObject;

public class RemoteMessage {
    private final String data;

    public RemoteMessage(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }

    public Map<String, String> getDataOfMap() {
        Map<String, String> map = new HashMap<>();
        try {
            JSONObject json = new JSONObject(data);
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, json.optString(key));
            }
        } catch (Exception e) {
            // not a JSON object: an empty map, as the SDK gives
        }
        return map;
    }
}
