/*
 * Stand-in for the host platform's string similarity measure: a similarity (higher = more alike)
 * and a distance (lower = closer).
 */
package com.dorsadex.vds.nlp.similarity;

public interface StringSimilarity {

    double similarity(String first, String second);

    default double distance(String first, String second) {
        return 1 - similarity(first, second);
    }
}
