/*
 * Stand-in for the host platform's Jaro-Winkler similarity, handed on to commons-text.
 */
package com.dorsadex.vds.nlp.similarity.impl;

import com.dorsadex.vds.nlp.similarity.StringSimilarity;

import org.apache.commons.text.similarity.JaroWinklerSimilarity;

public class JaroWinkler implements StringSimilarity {
    private static final JaroWinklerSimilarity SIMILARITY = new JaroWinklerSimilarity();

    @Override
    public double similarity(String first, String second) {
        return SIMILARITY.apply(first, second);
    }
}
