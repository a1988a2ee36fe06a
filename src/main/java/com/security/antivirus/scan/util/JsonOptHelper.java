/*
 * Every method returns the default when the object itself is null, so callers can read from a
 * missing part without their own null checks.
 */
package com.security.antivirus.scan.util;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads optional JSON values, giving the default where the object or the value is missing.
 */
public class JsonOptHelper {

    public static String optString(JSONObject object, String key, String def) {
        // A JSON null is caught here because optString would otherwise return the text "null".
        if (object == null || !object.has(key) || object.isNull(key)) {
            return def;
        }
        return object.optString(key, def);
    }

    public static int optInt(JSONObject object, String key, int def) {
        if (object == null) {
            return def;
        }
        // optInt also falls back to def when the key is missing or can't be read as a number; a
        // string "12" gives 12.
        return object.optInt(key, def);
    }

    public static JSONObject optJSONObject(JSONObject object, String key, JSONObject def) {
        JSONObject value = object == null ? null : object.optJSONObject(key);
        return value == null ? def : value;
    }

    public static JSONArray optJSONArray(JSONObject object, String key, JSONArray def) {
        JSONArray value = object == null ? null : object.optJSONArray(key);
        return value == null ? def : value;
    }
}
