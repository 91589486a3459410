/*
 * Treats the inherited pattern as a separator: the text between consecutive separator matches in
 * each window becomes a token. When a matching expression is set, each such piece is cut further.
 * Every match of that expression becomes its own token, and so do the gaps before, between and
 * after the matches. Positions are shifted by the window's begin offset before addToken is called,
 * so addToken works in document offsets.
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
 * Parse text in token by splitter regular expressions.
 * Parts of tokens can be cut with match regular expressions
 */
@Api
@Experimental
public class SplitterTokenAnnotator extends TokenAnnotator {

    /**
     * Null means each piece between separators is added whole; otherwise its matches split each
     * piece into sub-tokens.
     */
    private String matchingRegexp;

    public SplitterTokenAnnotator(Class<? extends Element> tokenType, Class<? extends Element> windowType, String splitterRegexp) {
        super(tokenType, windowType, splitterRegexp);
    }

    public SplitterTokenAnnotator(Class<? extends Element> tokenType, Class<? extends Element> windowType, String splitterRegexp, String matchingRegexp) {
        super(tokenType, windowType, splitterRegexp);
        this.matchingRegexp = matchingRegexp;
    }

    public SplitterTokenAnnotator(String splitterRegexp, String matchingRegexp) {
        this(Token.class, Content.class, splitterRegexp, matchingRegexp);
    }

    public SplitterTokenAnnotator(String splitterRegexp) {
        this(Token.class, Content.class, splitterRegexp);
    }

    @Override
    protected void buildTokens(Document document, String text, int offset) {
        // Window-local start of the current piece, which is the end of the previous separator
        // match.
        int index = 0;
        Matcher matcher = pattern.matcher(text);
        while (matcher.find()) {
            // An empty separator match at position 0 is skipped, so the first piece still starts
            // at 0.
            if (index == 0 && index == matcher.start() && matcher.start() == matcher.end()) {
                continue;
            }
            String match = text.substring(index, matcher.start());
            // Blank pieces are dropped. For example, "a  b" split on " " gives "a" (0..1), an
            // empty piece at 2..2 that is skipped, and then "b" (3..4) from the trailing step.
            if (StringUtils.isNotBlank(match)) {
                addToken(document, text, index + offset, matcher.start() + offset);
            }
            index = matcher.end();
        }

        // Adds the remainder after the last separator, without a blank check. Empty text or text
        // ending in a separator adds nothing here.
        if (index != text.length()) {
            addToken(document, text, index + offset, text.length() + offset);
        }
    }

    /**
     * Adds a {@code token} to document if the match pattern is not set, otherwise uses match
     * pattern to parse input toke and addToken parsed elements to document
     */
    protected void addToken(Document document, String text, int begin, int end) {
        if (matchingRegexp != null) {

            Pattern pattern = PatternCache.getPattern(matchingRegexp);

            // The span is re-read from the whole document text because begin and end are document
            // offsets.
            String tokenText = document.getText().substring(begin, end);

            Matcher matcher = pattern.matcher(tokenText);
            int subTokenEndIndex = 0;
            while (matcher.find()) {
                int subTokenStart = matcher.start();
                int subTokenEnd = matcher.end();

                // Each match is added before the gap in front of it, so tokens reach the document
                // out of text order.
                super.addToken(document, begin + subTokenStart, begin + subTokenEnd);

                // The leading gap is added only while no earlier match has moved subTokenEndIndex
                // off 0. For example, "ab12cd" matched with "\\d+" adds 12 (2..4) and then "ab"
                // (0..2).
                if (subTokenStart != 0 && subTokenEndIndex == 0) {
                    super.addToken(document, begin, begin + subTokenStart);
                }

                // The gap between the previous and this match is added unless the two matches touch.
                if (subTokenEndIndex > 0 && subTokenEndIndex < subTokenStart) {
                    super.addToken(document, begin + subTokenEndIndex, begin + subTokenStart);
                }

                // Remembers where this match ends, so the next match can add the gap that follows
                // it.
                subTokenEndIndex = subTokenEnd;
            }

            // Adds the tail after the last match; "cd" (4..6) in the example above. If nothing
            // matched, the whole piece is added here.
            if (subTokenEndIndex != tokenText.length()) {
                super.addToken(document, begin + subTokenEndIndex, end);
            }
        } else {
            // Without a matching expression the piece between separators is added whole.
            super.addToken(document, begin, end);
        }
    }
}
