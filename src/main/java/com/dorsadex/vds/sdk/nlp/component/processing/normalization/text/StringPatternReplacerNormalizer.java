/*
 * Replaces regex matches in a text with a target string, limited by a count and optionally
 * ignoring case. The parameters are set by the public constructors, or written straight into the
 * annotated fields through the private no-argument constructor. The regex is compiled on the first
 * normalize call with non-empty text and then reused for every later call.
 */
package com.dorsadex.vds.sdk.nlp.component.processing.normalization.text;

import com.google.common.base.Preconditions;
import com.dorsadex.automl.model.annotation.NormalizerDefinition;
import com.dorsadex.automl.model.annotation.NormalizerParamDefinition;
import com.dorsadex.vds.sdk.api.annotation.Api;
import com.dorsadex.vds.sdk.api.annotation.Experimental;
import com.dorsadex.vds.sdk.api.nlp.normalization.Normalizer;

import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

import utils.text.SmartReplacer;

@Api
@Experimental
@NormalizerDefinition(
        name = "StringPatternReplacerNormalizer",
        description = "Text normalizer with capability to replace multiple occurrences of a substring pattern with a " +
                "new substring"
)
public class StringPatternReplacerNormalizer implements Normalizer {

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
            name = "count",
            type = "Number",
            description = "How many occurrences should be changed."
    )
    private int count = Integer.MAX_VALUE;
    @NormalizerParamDefinition(
            name = "ignoreCase",
            type = "Boolean",
            description = "Flag to ignore case-sensitive text"
    )
    private boolean ignoreCase;
    /**
     * Compiled form of pattern with the ignoreCase flag applied. It stays null until the first
     * non-empty normalize call and is never rebuilt afterwards, so later field changes do not
     * reach it.
     */
    private Pattern compiledPattern;

    /**
     * Allows creation without arguments, leaving the fields to be filled directly. This is why
     * normalize compiles lazily instead of relying on the constructors.
     */
    private StringPatternReplacerNormalizer() {
    }

    /**
     * @param pattern    - String with pattern
     * @param target     - Text to which pattern is should be replaced
     * @param count      - How many occurrences should be changed
     * @param ignoreCase - Flag to ignore case-sensitive text
     */
    public StringPatternReplacerNormalizer(String pattern, String target, int count, boolean ignoreCase) {
        // Only null is rejected here. The regex is not compiled yet, so an invalid pattern
        // surfaces as a PatternSyntaxException on the first normalize call with non-empty text.
        Preconditions.checkNotNull(pattern, "String with pattern is required");
        Preconditions.checkNotNull(target, "Target is required");
        this.pattern = pattern;
        this.target = target;
        this.count = count;
        this.ignoreCase = ignoreCase;
    }

    /**
     * @param pattern - String with pattern
     * @param target  - Text to which pattern is should be replaced
     * @param count   - How many occurrences should be changed
     */
    public StringPatternReplacerNormalizer(String pattern, String target, int count) {
        this(pattern, target, count, false);
    }

    /**
     * @param pattern    - String with pattern
     * @param target     - Text to which pattern is should be replaced
     * @param ignoreCase - Flag to ignore case-sensitive text
     */
    public StringPatternReplacerNormalizer(String pattern, String target, boolean ignoreCase) {
        this(pattern, target, Integer.MAX_VALUE, ignoreCase);
    }

    /**
     * @param pattern - String with pattern
     * @param target  - Text to which pattern is should be replaced
     */
    public StringPatternReplacerNormalizer(String pattern, String target) {
        this(pattern, target, Integer.MAX_VALUE, false);
    }

    @Override
    public String normalize(String text) {
        // Null and empty input come back unchanged, without compiling the pattern.
        if (StringUtils.isEmpty(text)) {
            return text;
        }
        if (compiledPattern == null) {
            // CASE_INSENSITIVE alone matches case only for US-ASCII letters, because UNICODE_CASE
            // is not added.
            if (ignoreCase) {
                compiledPattern = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
            } else {
                compiledPattern = Pattern.compile(pattern);
            }
        }
        // A new SmartReplacer wraps each input, so no state carries over between calls. The 0 is a
        // fixed argument, and count is passed exactly as configured.
        return new SmartReplacer(text)
                .replace(compiledPattern, target, 0, count)
                .getText();
    }

}
