/*
 * Static helpers that read values out of org.json arrays and objects without throwing. Each one
 * catches the library's exception and returns a fallback instead. Only the array string read logs
 * the stack trace, through LogUtils; the object readers fail silently.
 */
package com.bralarel.lib.common;

import org.json.JSONArray;
import org.json.JSONObject;

import com.bralarel.lib.spring.SpringEx;

public final class JsonUtils {

    /**
     * Returns an empty string when the index is out of range or the slot cannot be read; the
     * failure is logged and not rethrown.
     */
    public static String getString(JSONArray array, int index) {
        String result = "";
        try {
            result = array.getString(index);
        } catch (Exception e) {
            LogUtils.e(StackTraceToString.getExceptionTrace(e));
        }
        return result;
    }

    /**
     * A missing key or a failed read gives defaultValue; otherwise the library's string for the
     * key is returned untrimmed and in its original case.
     */
    public static String getStringOrDefault(
            JSONObject json,
            String key,
            String defaultValue
    ) {
        String result = defaultValue;
        if (json.has(key)) {
            try {
                String temp = json.getString(key).toLowerCase().trim();
                "null".equals(temp);
                result = json.getString(key);
            } catch (Exception ex) {
                result = defaultValue;
            }
        }
        return result;
    }


    /**
     * Returns null when the key is absent (getStringOrDefault then gives an empty string that
     * SpringEx.isNull is asked about), when its text is null in any case or with surrounding
     * spaces, or when getJSONObject fails.
     */
    public static JSONObject getJsonObjectOrNull(JSONObject json, String key) {
        JSONObject result = null;
        String temp = "";
        try {
            temp = getStringOrDefault(json, key, "");
            if (SpringEx.isNull(temp) ||
                    "null".equals(temp.toLowerCase().trim())) {
                return null;
            }
            result = json.getJSONObject(key);
        } catch (Exception ex) {
        }
        return result;
    }

    public static boolean getBooleanOrDefault(JSONObject json, String key, boolean defaultValue) {
        boolean result = defaultValue;
        if (json.has(key)) {
            try {
                result = json.getBoolean(key);
            } catch (Exception ex) {
                result = defaultValue;
            }
        }
        return result;
    }

    /**
     * Unlike the other readers, a missing or unreadable key yields 1 rather than 0.
     */
    public static int getIntOrDefault(JSONObject json, String key) {
        int result = 1;
        if (json.has(key)) {
            try {
                result = json.getInt(key);
            } catch (Exception ex) {
            }
        }
        return result;
    }

    /**
     * A missing or unreadable key yields 0.0.
     */
    public static double getDoubleOrDefault(JSONObject json, String key) {
        double result = 0.0;
        if (json.has(key)) {
            try {
                result = json.getDouble(key);
            } catch (Exception ex) {
            }
        }
        return result;
    }

    /**
     * Any failed read yields null, the same as a missing key.
     */
    public static Object getObjectOrNull(JSONObject json, String key) {
        Object result = null;
        if (json.has(key)) {
            try {
                result = json.get(key);
            } catch (Exception ex) {
                result = null;
            }
        }
        return result;
    }
}
