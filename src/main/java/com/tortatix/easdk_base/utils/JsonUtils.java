/*
 * Turns objects to JSON and back with one shared default Gson instance. Parsing never throws:
 * null, empty or malformed input yields null.
 */
package com.tortatix.easdk_base.utils;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * Gson with the default field naming; null or empty input parses to null.
 */
public class JsonUtils {
    private static final Gson GSON = new Gson();

    public static String toJson(Object o) {
        return GSON.toJson(o);
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        // The Class overload casts to Type so that both overloads share one code path.
        return fromJson(json, (Type) clazz);
    }

    public static <T> T fromJson(String json, Type type) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            return GSON.fromJson(json, type);
        } catch (Exception e) {
            Logger.error("JsonUtils---parse error : " + e.getMessage());
            return null;
        }
    }
}
