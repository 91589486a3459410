/*
 * Stand-in for the host platform's similarity helpers: normalized Levenshtein similarities in
 * [0, 1], 1 for equal texts.
 */
package com.dorsadex.vds.nlp.similarity;

import com.dorsadex.vds.nlp.similarity.impl.NormalizedLevenshtein;

import org.apache.commons.lang3.StringUtils;

public final class StringSimilarityUtils {
    private static final NormalizedLevenshtein NORMALIZED_LEVENSHTEIN = new NormalizedLevenshtein();

    private StringSimilarityUtils() {
    }

    /**
     * Like {@link #normalizedLevenshtein(String, String)}, with a missing text read as empty.
     */
    public static double levenshtein(String first, String second) {
        return normalizedLevenshtein(StringUtils.defaultString(first), StringUtils.defaultString(second));
    }

    public static double normalizedLevenshtein(String first, String second) {
        return NORMALIZED_LEVENSHTEIN.similarity(first, second);
    }
}
