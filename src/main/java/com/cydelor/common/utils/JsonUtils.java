/*
 * Thin JSON helpers: Gson serialization through one shared instance, and a keyed text lookup on
 * org.json objects.
 */
package com.cydelor.common.utils;

import com.google.gson.Gson;

import org.json.JSONObject;

public class JsonUtils {
    private static final Gson GSON = new Gson();

    public static String toJsonString(Object object) {
        return GSON.toJson(object);
    }

    /**
     * The value of key as text, or defValue when the object has no such key.
     */
    public static String getStringFromJSON(JSONObject object, String key, String defValue) {
        // optString turns values that are not strings into text, so a number 5 is returned as "5".
        return object.has(key) ? object.optString(key, defValue) : defValue;
    }
}
