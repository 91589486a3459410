/*
 * Stand-in for the host platform's regular-expression helpers.
 */
package com.dorsadex.nlp.uima.util;

public final class RegexpUtils {

    private RegexpUtils() {
    }

    /**
     * Replaces every match of the regular expression in the text.
     */
    public static String replaceAll(String text, String regex, String replacement) {
        return text.replaceAll(regex, replacement);
    }
}
