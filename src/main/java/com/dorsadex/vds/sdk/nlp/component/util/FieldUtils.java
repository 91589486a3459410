/*
 * Returns a field's name, except that fields named "meta-manual-answer" use their "data-code"
 * attribute when it is present.
 */
package com.dorsadex.vds.sdk.nlp.component.util;

import com.dorsadex.vds.sdk.api.nlp.model.Field;

public final class FieldUtils {
    private FieldUtils() {
    }

    public static String resolveFieldName(Field field) {
        return "meta-manual-answer".equals(field.getName())
                ? (String) field.getAttributes().getOrDefault("data-code", "meta-manual-answer")
                : field.getName();
    }
}
