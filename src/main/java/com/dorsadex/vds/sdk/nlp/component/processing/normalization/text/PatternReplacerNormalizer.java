/*
 * Rewrites text by replacing matches of a regex with a fixed target through SmartReplacer, up to
 * count replacements; subclasses only choose the pattern and target. Null or empty text is
 * returned unchanged before any replacement is attempted.
 */
package com.dorsadex.vds.sdk.nlp.component.processing.normalization.text;

import com.google.common.base.Preconditions;
import com.dorsadex.vds.sdk.api.annotation.Api;
import com.dorsadex.vds.sdk.api.annotation.Experimental;
import com.dorsadex.vds.sdk.api.nlp.normalization.Normalizer;

import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

import utils.text.SmartReplacer;

/**
 * Replaces occurrences of a pattern in a string, up to the given count.
 * Uses {@link SmartReplacer}.
 */
@Api
@Experimental
public class PatternReplacerNormalizer implements Normalizer {
    private Pattern pattern;
    private String target;
    /**
     * The two-argument constructor sets Integer.MAX_VALUE, which leaves the number of replacements
     * practically unbounded.
     */
    private int count;

    private PatternReplacerNormalizer() {
    }

    public PatternReplacerNormalizer(Pattern pattern, String target, int count) {
        Preconditions.checkNotNull(pattern, "Pattern is required");
        Preconditions.checkNotNull(target, "Target is required");

        this.pattern = pattern;
        this.target = target;
        this.count = count;
    }

    public PatternReplacerNormalizer(Pattern pattern, String target) {
        this(pattern, target, Integer.MAX_VALUE);
    }

    @Override
    public String normalize(String text) {
        if (StringUtils.isEmpty(text)) {
            return text;
        }
        return new SmartReplacer(text)
                .replace(this.pattern, this.target, 0, this.count)
                .getText();
    }
}
