package com.dorsadex.vds.sdk.nlp.component.processing.normalization.text;

import com.dorsadex.vds.sdk.api.annotation.Api;
import com.dorsadex.vds.sdk.api.annotation.Experimental;

import java.util.regex.Pattern;

/**
 * Replaces all sequences of whitespace to single space character.
 */
@Api
@Experimental
public class WhitespaceNormalizer extends PatternReplacerNormalizer {
    /**
     * \p{Space} covers ASCII whitespace only, and \h adds horizontal spaces such as no-break
     * space; each run of them becomes a single space.
     */
    private static final String WHITE_SPACE_REGEXP = "(\\p{Space}|\\h)+";

    public WhitespaceNormalizer() {
        super(Pattern.compile(WHITE_SPACE_REGEXP), " ");
    }
}
