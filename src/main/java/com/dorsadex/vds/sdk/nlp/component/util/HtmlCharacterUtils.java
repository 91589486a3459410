package com.dorsadex.vds.sdk.nlp.component.util;

import com.google.common.collect.ImmutableSet;
import com.dorsadex.vds.sdk.api.annotation.Api;
import com.dorsadex.vds.sdk.api.annotation.Experimental;

import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.text.translate.EntityArrays;

/**
 * This utitility is used to find special characters in text and verify is specific character is special.
 */
@Api
@Experimental
public class HtmlCharacterUtils {
    private HtmlCharacterUtils() {
    }

    private static final Set<Integer> specialCharacters;

    static {
        // Built once when the class loads and immutable afterwards, so lookups from several
        // threads need no locking.
        specialCharacters = loadSpecialCharacters();
    }

    /**
     * Returns new text without HTML special characters.
     *
     * @param source processed text;
     * @return new text without special characters;
     */
    public static String escape(String source) {
        // Null and empty input are returned as given.
        if (StringUtils.isEmpty(source)) {
            return source;
        }

        // Simple escaper: drop every code point that is a special character
        final int[] nonSpecialChars = source
                .codePoints()
                .filter(codePoint -> !isSpecialCharacter(codePoint))
                .toArray();
        // Works on code points, so surrogate pairs stay intact unless the code point is in the
        // set.
        return new String(nonSpecialChars, 0, nonSpecialChars.length);
    }

    /**
     * Checks if symbol is HTML special character.
     *
     * @param codePoint processed character;
     * @return true if character is special character from ISO8859-1 and HTML 4.0 Extended unicodes, otherwise return false.
     */
    private static boolean isSpecialCharacter(int codePoint) {
        return specialCharacters.contains(codePoint);
    }

    private static Set<Integer> loadSpecialCharacters() {
        // Both tables map the character (index 0) to its entity name; only the character side is
        // used.
        final String[][] html4SpecialEntries = EntityArrays.HTML40_EXTENDED_ESCAPE();
        final String[][] iso88591HtmlSpecialEntries = EntityArrays.ISO8859_1_ESCAPE();
        final Set<String> html4Unicodes = retrieveUnicodeSymbols(html4SpecialEntries);
        final Set<String> iso88591Unicodes = retrieveUnicodeSymbols(iso88591HtmlSpecialEntries);
        final Set<Integer> htmlEntriesCodes = Stream.concat(html4Unicodes.stream(), iso88591Unicodes.stream())
                .map(HtmlCharacterUtils::unicodeStringToCode)
                .collect(Collectors.toSet());
        return ImmutableSet.copyOf(htmlEntriesCodes);
    }

    private static Set<String> retrieveUnicodeSymbols(String[][] htmlSpecialEntries) {
        final Set<String> unicodes = new HashSet<>();
        for (String[] htmlSpecialEntry : htmlSpecialEntries) {
            unicodes.add(htmlSpecialEntry[0]);
        }
        return unicodes;
    }

    /**
     * Translates unicode symbols to their code
     *
     * @param unicode processed unicode symbols;
     * @return integer character code.
     */
    private static int unicodeStringToCode(final String unicode) {
        // Only the first UTF-16 unit is kept; this is the full code point only for BMP characters,
        // which is all these entries hold.
        return unicode.toCharArray()[0];
    }
}
