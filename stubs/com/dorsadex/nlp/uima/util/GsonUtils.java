/*
 * Stand-in for the host platform's shared Gson instances. Patterns and dates are written as their
 * strings ("\\d+", "2020-01-31"): the JDK does not let Gson reach into their fields.
 */
package com.dorsadex.nlp.uima.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Type;
import java.time.LocalDate;
import java.util.Map;
import java.util.function.Function;
import java.util.regex.Pattern;

public final class GsonUtils {
    public static final Gson GSON = new GsonBuilder()
            .registerTypeAdapter(Pattern.class, stringAdapter(Pattern::pattern, Pattern::compile))
            .registerTypeAdapter(LocalDate.class, stringAdapter(LocalDate::toString, LocalDate::parse))
            .create();
    public static final Gson PRETTY_GSON = GSON.newBuilder().setPrettyPrinting().create();
    public static final Type TYPE_MAP_STRING_OBJECT = new TypeToken<Map<String, Object>>() {
    }.getType();

    private GsonUtils() {
    }

    private static <T> TypeAdapter<T> stringAdapter(Function<T, String> writer, Function<String, T> reader) {
        return new TypeAdapter<T>() {
            @Override
            public void write(JsonWriter out, T value) throws IOException {
                out.value(writer.apply(value));
            }

            @Override
            public T read(JsonReader in) throws IOException {
                return reader.apply(in.nextString());
            }
        }.nullSafe();
    }
}
