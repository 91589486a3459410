/*
 * Deletes every character matched by \p{Punct}, which in Java's default regex mode is the ASCII
 * punctuation set only, with no limit on count.
 */
package com.dorsadex.vds.sdk.nlp.component.processing.normalization.text;

import com.dorsadex.vds.sdk.api.annotation.Api;
import com.dorsadex.vds.sdk.api.annotation.Experimental;

import java.util.regex.Pattern;

/**
 * Removes punctuation from a string.
 * Java native regexp is used.
 */
@Api
@Experimental
public class PunctuationRemoveNormalizer extends PatternReplacerNormalizer {
    private static final String PUNCTUATION_REGEXP = "\\p{Punct}";

    public PunctuationRemoveNormalizer() {
        super(Pattern.compile(PUNCTUATION_REGEXP), "");
    }
}
