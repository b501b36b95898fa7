package org.gardavan.dencho.utils;

import com.google.gson.Gson;

/**
 * Gson conversions that keep null as null, so an absent template stays absent.
 */
public abstract class JsonUtils {

    public static String toJson(Object o) {
        return o == null ? null : new Gson().toJson(o);
    }

    public static <T> T fromJson(Class<T> clazz, String json) {
        return json == null ? null : new Gson().fromJson(json, clazz);
    }
}
