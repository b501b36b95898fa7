package org.gardavan.footstone.dizoo.utils;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the platform's Gson helpers.
 */
public abstract class GsonUtils {

    /**
     * Null for null.
     */
    public static String toJson(Object o) {
        return o == null ? null : new Gson().toJson(o);
    }

    /**
     * A mutable list of the array's elements; null for null JSON.
     */
    public static <T> List<T> toList(Class<T[]> arrayClass, String json) {
        T[] array = json == null ? null : new Gson().fromJson(json, arrayClass);
        return array == null ? null : new ArrayList<>(Arrays.asList(array));
    }
}
