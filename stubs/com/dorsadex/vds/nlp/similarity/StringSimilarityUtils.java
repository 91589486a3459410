/*
 * Stand-in for the host platform's string similarity utilities: levenshtein gives a similarity
 * from 0 to 1 (1 for equal strings), computed with commons-text.
 */
package com.dorsadex.vds.nlp.similarity;

import org.apache.commons.text.similarity.LevenshteinDistance;

public final class StringSimilarityUtils {

    private StringSimilarityUtils() {
    }

    public static double levenshtein(String s1, String s2) {
        int maxLength = Math.max(s1.length(), s2.length());
        if (maxLength == 0) {
            return 1;
        }
        return 1 - (double) LevenshteinDistance.getDefaultInstance().apply(s1, s2) / maxLength;
    }
}
