/*
 * Stand-in for the host platform's reader of field lists from JSON.
 */
package com.dorsadex.vds.nlp.uima.util;

import com.dorsadex.nlp.uima.util.GsonUtils;
import com.dorsadex.vds.sdk.api.nlp.configuration.FieldInfo;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public final class FieldInfoJsonUtils {
    private FieldInfoJsonUtils() {
    }

    public static List<FieldInfo> fromJson(String json) {
        return GsonUtils.GSON.fromJson(json, new TypeToken<List<FieldInfo>>() {
        }.getType());
    }
}
