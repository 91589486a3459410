/*
 * Stand-in for the host platform's normalized Levenshtein measure: edit distance divided by the
 * longer length (0 for two empty strings), handed on to commons-text.
 */
package com.dorsadex.vds.nlp.similarity.impl;

import com.dorsadex.vds.nlp.similarity.StringSimilarity;

import org.apache.commons.text.similarity.LevenshteinDistance;

public class NormalizedLevenshtein implements StringSimilarity {

    @Override
    public double similarity(String first, String second) {
        return 1 - distance(first, second);
    }

    @Override
    public double distance(String first, String second) {
        int length = Math.max(first.length(), second.length());
        return length == 0 ? 0 : (double) LevenshteinDistance.getDefaultInstance().apply(first, second) / length;
    }
}
