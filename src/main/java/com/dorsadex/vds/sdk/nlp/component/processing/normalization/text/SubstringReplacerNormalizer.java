/*
 * Replaces every literal occurrence of a substring with a target, optionally ignoring case. Both
 * strings are quoted so regex syntax has no effect, and the work is handed to String.replaceAll.
 * Parameters come from the constructors, or are written into the annotated fields through the
 * private no-argument constructor.
 */
package com.dorsadex.vds.sdk.nlp.component.processing.normalization.text;

import com.google.common.base.Preconditions;
import com.dorsadex.automl.model.annotation.NormalizerDefinition;
import com.dorsadex.automl.model.annotation.NormalizerParamDefinition;
import com.dorsadex.vds.sdk.api.annotation.Api;
import com.dorsadex.vds.sdk.api.annotation.Experimental;
import com.dorsadex.vds.sdk.api.nlp.normalization.Normalizer;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

@Api
@Experimental
@NormalizerDefinition(
        name = "SubstringReplacerNormalizer",
        description = "Text normalizer with capability to replace multiple occurrences of a pattern substring with a " +
                "new substring."
)
public class SubstringReplacerNormalizer implements Normalizer {

    /**
     * Inline regex flag for case-insensitive matching. It is placed in front of the quoted pattern
     * so that it covers the whole match.
     */
    private static final String IGNORE_CASE_PREFIX = "(?i)";

    @NormalizerParamDefinition(
            name = "pattern",
            type = "String",
            description = "Pattern that should be found in text."
    )
    private String pattern;
    @NormalizerParamDefinition(
            name = "target",
            type = "String",
            description = "Text to which pattern should be replaced."
    )
    private String target;
    @NormalizerParamDefinition(
            name = "ignoreCase",
            type = "Boolean",
            description = "Flag to ignore case-sensitive text"
    )
    private boolean ignoreCase;

    private SubstringReplacerNormalizer() {
    }

    /**
     * @param pattern    - String with pattern
     * @param target     - Text to which pattern is should be replaced
     * @param ignoreCase - Flag to ignore case-sensitive text
     */
    public SubstringReplacerNormalizer(String pattern, String target, boolean ignoreCase) {
        Preconditions.checkNotNull(pattern, "Pattern is required");
        Preconditions.checkNotNull(target, "Target is required");
        this.pattern = pattern;
        this.target = target;
        this.ignoreCase = ignoreCase;
    }

    /**
     * @param pattern - String with pattern
     * @param target  - Text to which pattern is should be replaced
     */
    public SubstringReplacerNormalizer(String pattern, String target) {
        this(pattern, target, false);
    }

    @Override
    public String normalize(String text) {
        if (StringUtils.isEmpty(text)) {
            return text;
        }
        // Quoting makes metacharacters literal: the pattern "a.b" matches only "a.b", never "axb".
        // The quoting is redone on every call.
        String quotedPattern = Pattern.quote(pattern);
        if (ignoreCase) {
            quotedPattern = IGNORE_CASE_PREFIX + quotedPattern;
        }
        // Escapes $ and \ so the target is inserted literally: a target of "$1" produces the text
        // "$1" instead of a group reference.
        String quotedTarget = Matcher.quoteReplacement(target);
        // An empty pattern matches at every position, so "ab" with target "-" becomes "-a-b-".
        return text.replaceAll(quotedPattern, quotedTarget);
    }

}
