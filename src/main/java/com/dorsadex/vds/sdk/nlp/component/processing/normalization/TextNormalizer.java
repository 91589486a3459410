package com.dorsadex.vds.sdk.nlp.component.processing.normalization;

import com.dorsadex.vds.sdk.api.annotation.Api;
import com.dorsadex.vds.sdk.api.annotation.Experimental;
import com.dorsadex.vds.sdk.api.nlp.normalization.Normalizer;
import com.dorsadex.vds.sdk.nlp.component.processing.normalization.text.CapitalizeNormalizer;
import com.dorsadex.vds.sdk.nlp.component.processing.normalization.text.HtmlSpecialCharactersRemoverNormalizer;
import com.dorsadex.vds.sdk.nlp.component.processing.normalization.text.LowerCaseNormalizer;
import com.dorsadex.vds.sdk.nlp.component.processing.normalization.text.PatternReplacerNormalizer;
import com.dorsadex.vds.sdk.nlp.component.processing.normalization.text.TrimmerNormalizer;
import com.dorsadex.vds.sdk.nlp.component.processing.normalization.text.UpperCaseNormalizer;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Common string normalizer. It combines several string operations: trim, case conversions, spaces normalization and
 * so on. See {@link TextNormalizer.Builder} class for a list of possible normalization strategies.
 *
 * @see TextNormalizer.Builder
 */
@Api
@Experimental
public class TextNormalizer extends CompositeNormalizer {

    /**
     * Runs of whitespace, tabs and newlines included, become one space in normalizeSpaces.
     */
    private static final String WHITE_SPACE_REGEXP = "\\p{Space}+";
    /**
     * Matches a single ASCII punctuation character, so each one is removed on its own.
     */
    private static final String PUNCTUATION_REGEXP = "\\p{Punct}";

    /**
     * A normalizer with no steps returns its input as is.
     */
    private TextNormalizer() {
        super(new Normalizer[0]);
    }

    private TextNormalizer(Builder builder) {
        // Steps run in the order the builder methods were called, so trim() then normalizeSpaces()
        // can leave an edge space that the reverse order would not.
        super(builder.normalizers.toArray(new Normalizer[0]));
    }

    /**
     * Creates and returns new TextNormalizer {@link Builder} builder.
     *
     * @return new TextNormalizer builder
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Builder class for {@link TextNormalizer}.
     */
    public static class Builder {
        /**
         * Each call appends a step; calling a method twice adds it twice.
         */
        private List<Normalizer> normalizers = new ArrayList<>();

        private Builder() {
        }

        /**
         * Trims the string.
         *
         * @return this {@link Builder}
         */
        public Builder trim() {
            normalizers.add(new TrimmerNormalizer());
            return this;
        }

        /**
         * Converts all the characters in the string to lower case.
         *
         * @return this builder
         */
        public Builder lowerCase() {
            normalizers.add(new LowerCaseNormalizer());
            return this;
        }

        /**
         * Converts all the characters in the string to upper case.
         *
         * @return this builder
         */
        public Builder upperCase() {
            normalizers.add(new UpperCaseNormalizer());
            return this;
        }

        /**
         * Capitalizes the string.
         *
         * @return this builder
         */
        public Builder capitalize() {
            normalizers.add(new CapitalizeNormalizer());
            return this;
        }

        /**
         * Replaces spaces with single spaces.
         *
         * @return this builder
         */
        public Builder normalizeSpaces() {
            normalizers.add(new PatternReplacerNormalizer(Pattern.compile(WHITE_SPACE_REGEXP), " "));
            return this;
        }

        /**
         * Removes the punctuation characters.
         *
         * @return this builder
         */
        public Builder removePunctuation() {
            normalizers.add(new PatternReplacerNormalizer(Pattern.compile(PUNCTUATION_REGEXP), ""));
            return this;
        }

        /**
         * Removes HTML special characters from the string.
         *
         * @return this builder
         */
        public Builder removeHtmlSpecialCharacters() {
            normalizers.add(new HtmlSpecialCharactersRemoverNormalizer());
            return this;
        }

        /**
         * Replaces {@code source} substring with {@code target} string {@code count} times. The substring to be replaced
         * is not handled as a regular expression. It means that all the metacharacters will be masked. If
         * you need to use regular expressions in replace operation use {@link #replace(Pattern, String, int)} method.
         *
         * @param source string to be counted and replaced with {@code target} string
         * @param target string which will substitute {@code source} substring
         * @param count  max number of replacement operations
         * @return this builder
         * @see #replace(Pattern, String, int)
         */
        public Builder replace(String source, String target, int count) {
            // Quoting the source makes characters such as "." or "*" match only themselves.
            Pattern sourcePattern = convertStringToPattern(source);
            normalizers.add(new PatternReplacerNormalizer(sourcePattern, target, count));
            return this;
        }

        /**
         * Replaces all occurrences of {@code source} substring with {@code target} string. The substring to be replaced
         * is not handled as a regular expression. It means that all the metacharacters will be masked. If
         * you need to use regular expressions in replace operation use {@link #replaceAll(Pattern, String)} method.
         *
         * @param source string which occurrences will be substituted
         * @param target string which will substitute {@code source} substring
         * @return this builder
         * @see #replaceAll(Pattern, String)
         */
        public Builder replaceAll(String source, String target) {
            Pattern sourcePattern = convertStringToPattern(source);
            normalizers.add(new PatternReplacerNormalizer(sourcePattern, target));
            return this;
        }

        /**
         * Replaces matches of {@code pattern} with {@code target} string {@code count} times. Unlike
         * {@link #replace(String, String, int)} method this method uses regular expression.
         *
         * @param pattern regular expression to be counted and replaced with {@code target} string
         * @param target  string which will substitute the matches
         * @param count   max number of replacement operations
         * @return this builder
         * @see #replace(String, String, int)
         */
        public Builder replace(Pattern pattern, String target, int count) {
            normalizers.add(new PatternReplacerNormalizer(pattern, target, count));
            return this;
        }

        /**
         * Replaces all matches of {@code pattern} with {@code target} string. Unlike
         * {@link #replaceAll(String, String)} method this method uses regular expression.
         *
         * @param pattern regular expression which matches will be substituted
         * @param target  string which will substitute the matches
         * @return this builder
         * @see #replaceAll(String, String)
         */
        public Builder replaceAll(Pattern pattern, String target) {
            normalizers.add(new PatternReplacerNormalizer(pattern, target));
            return this;
        }

        /**
         * Builds and returns new {@link TextNormalizer} object with all the predefined normalization strategies.
         *
         * @return new text normalizer
         */
        public TextNormalizer build() {
            return new TextNormalizer(this);
        }

        /**
         * Pattern.quote wraps the text so the regex engine takes it literally; the target string
         * is not quoted here.
         */
        private Pattern convertStringToPattern(String value) {
            return Pattern.compile(Pattern.quote(value));
        }
    }
}
