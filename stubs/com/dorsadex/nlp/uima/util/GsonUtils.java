/*
 * Stand-in for the host platform's shared Gson instances.
 */
package com.dorsadex.nlp.uima.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Map;

public final class GsonUtils {
    public static final Gson GSON = new GsonBuilder().create();
    public static final Gson PRETTY_GSON = new GsonBuilder().setPrettyPrinting().create();
    public static final Type TYPE_MAP_STRING_OBJECT = new TypeToken<Map<String, Object>>() {
    }.getType();

    private GsonUtils() {
    }
}
