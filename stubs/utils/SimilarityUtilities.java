/*
 * Stand-in for an outside string-similarity library: the similarity of two strings by the chosen
 * measure, handed on to the normalized Levenshtein measure.
 */
package utils;

import com.dorsadex.vds.nlp.similarity.StringSimilarityUtils;

public final class SimilarityUtilities {

    /**
     * The measures; the ordinal is part of persisted feature names, so constants are only ever added at the end.
     */
    public enum SimilarityType {
        Levenshtein
    }

    private SimilarityUtilities() {
    }

    /**
     * The similarity of the two strings by the given measure, from 0 (nothing alike) to 1 (equal). Levenshtein, the
     * only measure, gives 1 - edit distance / length of the longer string.
     */
    public static double getSimilarityScore(String s1, String s2, SimilarityType type) {
        return StringSimilarityUtils.normalizedLevenshtein(s1, s2);
    }
}
