package com.dorsadex.vds.sdk.nlp.component.processing.normalization.text;

import com.dorsadex.vds.sdk.api.annotation.Api;
import com.dorsadex.vds.sdk.api.annotation.Experimental;

import java.util.regex.Pattern;

/**
 * Removes all white space from a string.
 * Java native regexp is used.
 */
@Api
@Experimental
public class WhitespaceRemoveNormalizer extends PatternReplacerNormalizer {
    /**
     * Covers ASCII whitespace and horizontal Unicode spaces, and removes them entirely, so the
     * words around them are joined.
     */
    private static final String WHITE_SPACE_REGEXP = "(\\p{Space}|\\h)+";

    public WhitespaceRemoveNormalizer() {
        super(Pattern.compile(WHITE_SPACE_REGEXP), "");
    }
}
