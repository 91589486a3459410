/*
 * Turns each window's text into tokens, one per match of the inherited pattern. When a splitter
 * expression is set, each matched span is cut further at the splitter's matches, and the pieces
 * between them become tokens. buildTokens finds matches in window-local positions and shifts them
 * by the window's begin offset, so addToken works in document offsets and re-reads the span from
 * the full document text.
 */
package com.dorsadex.vds.sdk.nlp.component.annotator.tokenizer;

import com.dorsadex.vds.sdk.api.annotation.Api;
import com.dorsadex.vds.sdk.api.annotation.Experimental;
import com.dorsadex.vds.sdk.api.nlp.model.Content;
import com.dorsadex.vds.sdk.api.nlp.model.Document;
import com.dorsadex.vds.sdk.api.nlp.model.Element;
import com.dorsadex.vds.sdk.api.nlp.model.Token;
import com.dorsadex.vds.sdk.nlp.component.annotator.PatternCache;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * Calculates tokens based on a finder regular expression.
 * Parts of these tokens can be cut off with splitter regular expressions.
 */
@Api
@Experimental
public class MatcherTokenAnnotator extends TokenAnnotator {

    /**
     * Null means each finder match is added whole; otherwise it is the expression whose matches
     * separate sub-tokens inside a match.
     */
    private String splitterRegexp;

    public MatcherTokenAnnotator(Class<? extends Element> tokenType, Class<? extends Element> windowType, String matchingRegexp) {
        super(tokenType, windowType, matchingRegexp);
    }

    public MatcherTokenAnnotator(Class<? extends Element> tokenType, Class<? extends Element> windowType, String matchingRegexp, String splitterRegexp) {
        super(tokenType, windowType, matchingRegexp);
        this.splitterRegexp = splitterRegexp;
    }

    public MatcherTokenAnnotator(String matchingRegexp) {
        this(Token.class, Content.class, matchingRegexp);
    }

    public MatcherTokenAnnotator(String matchingRegexp, String splitterRegexp) {
        this(Token.class, Content.class, matchingRegexp, splitterRegexp);
    }

    @Override
    protected void buildTokens(Document document, String text, int offset) {
        // Null or empty window text yields no tokens and never reaches the matcher.
        if (!StringUtils.isEmpty(text)) {
            Matcher matcher = pattern.matcher(text);
            while (matcher.find()) {
                // Window-local positions become document positions; for example, a match at 3..7
                // in a window that begins at 100 is added as 103..107.
                addToken(document, text, matcher.start() + offset, matcher.end() + offset);
            }
        }
    }

    /**
     * Adds a {@code token} to document if the split pattern is not set, otherwise uses split
     * pattern to parse input toke and addToken parsed elements to document
     */
    protected void addToken(Document document, String text, int begin, int end) {
        if (splitterRegexp != null) {

            Pattern pattern = PatternCache.getPattern(splitterRegexp);

            // begin and end are document offsets here, so the span is read from the whole document
            // text rather than from the window text.
            String tokenText = document.getText().substring(begin, end);
            Matcher matcher = pattern.matcher(tokenText);
            int subTokenEndIndex = 0;
            while (matcher.find()) {
                // An empty splitter match at the very start of the span is skipped, so the next
                // piece still starts at 0.
                if (subTokenEndIndex == 0 && subTokenEndIndex == matcher.start() && matcher.start() == matcher.end()) {
                    continue;
                }
                String match = tokenText.substring(subTokenEndIndex, matcher.start());
                // Whitespace-only or empty pieces between two separators are dropped.
                if (StringUtils.isNotBlank(match)) {
                    // Calls the inherited three-argument addToken, so a piece is added directly
                    // and is not split a second time.
                    addToken(document, begin + subTokenEndIndex, begin + matcher.start());
                }

                // The next piece starts right after this separator.
                subTokenEndIndex = matcher.end();
            }

            // Adds the remainder after the last separator, without a blank check. For example, for
            // "a-b" split on "-", "a" is added in the loop and "b" (2..3) is added here. If the
            // span ends with a separator, nothing is added.
            if (subTokenEndIndex != tokenText.length()) {
                addToken(document, begin + subTokenEndIndex, end);
            }
        } else {
            super.addToken(document, begin, end);
        }
    }
}
