/*
 * Stand-in for the host platform's JSON object store. A stored object is {"class": <name>,
 * "value": <JSON of the object>}; a collection's value is an array of such objects, and so is the
 * value of every field whose declared type is an interface or an abstract class outside java.*.
 * Regular expressions and dates are strings. Objects are read with gson.
 */
package com.dorsadex.nlp.uima.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.Collection;
import java.util.regex.Pattern;

public final class JsonSerializationUtil {
    private static final String CLASS = "class";
    private static final String VALUE = "value";

    private static final Gson GSON = new GsonBuilder()
            .registerTypeAdapter(Pattern.class, (JsonDeserializer<Pattern>) (json, type, context) -> Pattern.compile(json.getAsString()))
            .registerTypeAdapter(LocalDate.class, (JsonDeserializer<LocalDate>) (json, type, context) -> LocalDate.parse(json.getAsString()))
            .registerTypeAdapterFactory(new TypeAdapterFactory() {
        @Override
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
            Class<? super T> raw = type.getRawType();
            boolean polymorphic = raw.isInterface()
                    || Modifier.isAbstract(raw.getModifiers()) && !raw.isPrimitive() && !raw.isArray();
            if (raw.getName().startsWith("java.") || !polymorphic) {
                return null;
            }
            return new TypeAdapter<T>() {
                @Override
                public void write(JsonWriter out, T value) {
                    throw new UnsupportedOperationException("Objects are only read");
                }

                @Override
                @SuppressWarnings("unchecked")
                public T read(JsonReader in) {
                    JsonElement json = JsonParser.parseReader(in);
                    return json.isJsonNull() ? null : (T) JsonSerializationUtil.read(json);
                }
            };
        }
    }).create();

    private JsonSerializationUtil() {
    }

    public static Object readObject(File file) throws IOException {
        try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            return read(JsonParser.parseReader(reader));
        }
    }

    public static Object readObject(InputStream stream) {
        return read(JsonParser.parseReader(new InputStreamReader(stream, StandardCharsets.UTF_8)));
    }

    @SuppressWarnings("unchecked")
    private static Object read(JsonElement json) {
        JsonObject object = json.getAsJsonObject();
        JsonElement value = object.get(VALUE);
        try {
            Class<?> type = Class.forName(object.get(CLASS).getAsString());
            if (Collection.class.isAssignableFrom(type)) {
                Collection<Object> collection = (Collection<Object>) type.getDeclaredConstructor().newInstance();
                value.getAsJsonArray().forEach(element -> collection.add(read(element)));
                return collection;
            }
            return GSON.fromJson(value, type);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot restore " + object.get(CLASS), e);
        }
    }
}
