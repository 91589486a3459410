/*
 * Tests matcher- and splitter-based token annotators on a two-line document. The helper first
 * marks sentences with a MatcherTokenAnnotator that creates Sentence elements inside Content. It
 * then runs the annotator under test and lists the texts of all Token elements in document order.
 */
package com.dorsadex.vds.sdk.nlp.component.annotator.tokenizer;

import com.dorsadex.vds.sdk.api.nlp.annotator.AnnotatorException;
import com.dorsadex.vds.sdk.api.nlp.model.Content;
import com.dorsadex.vds.sdk.api.nlp.model.Document;
import com.dorsadex.vds.sdk.api.nlp.model.Element;
import com.dorsadex.vds.sdk.api.nlp.model.Line;
import com.dorsadex.vds.sdk.api.nlp.model.Sentence;
import com.dorsadex.vds.sdk.api.nlp.model.Token;
import com.dorsadex.vds.sdk.nlp.component.util.DocumentFactory;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class TokenAnnotatorTest {

    private static List<String> tokens(TokenAnnotator annotator) {
        Document document = DocumentFactory.createIeDocument("<p>Hello, big world.</p><p>Second one.</p>",
                "Hello, big world.\nSecond one.");
        // The pattern starts at a character that is neither a space nor a period and runs to the
        // next period. It gives "Hello, big world." and "Second one." as the two sentences.
        new MatcherTokenAnnotator(Sentence.class, Content.class, "[^.\\s][^.]*\\.").process(document);
        annotator.process(document);
        return document.findAll(Token.class).stream().map(Element::getText).collect(Collectors.toList());
    }

    @Test
    void matcherTokensOverContentAndSentences() {
        // The one-pattern form makes a token for each match inside Content. In the four-argument
        // form, text matching [,.] is left out of the tokens, so "Hello," yields "Hello".
        assertEquals(List.of("Hello,", "big", "world.", "Second", "one."), tokens(new MatcherTokenAnnotator("\\S+")));
        assertEquals(List.of("Hello", "big", "world", "Second", "one"),
                tokens(new MatcherTokenAnnotator(Token.class, Sentence.class, "\\S+", "[,.]")));
    }

    /**
     * For the splitter, whitespace matches only separate, while matches of the second pattern
     * become tokens of their own. For example, "Hello," split on [el] gives H, e, l, l and "o,".
     */
    @Test
    void splitterTokensOverContentAndSentences() {
        assertEquals(List.of("Hello,", "big", "world.", "Second", "one."), tokens(new SplitterTokenAnnotator("\\s+")));
        assertEquals(List.of("Hello", ",", "big", "world", ".", "Second", "one", "."),
                tokens(new SplitterTokenAnnotator(Token.class, Sentence.class, "\\s+", "[,.]")));
        // touching matches leave no empty token between them
        assertEquals(List.of("H", "e", "l", "l", "o,", "big", "wor", "l", "d.", "S", "e", "cond", "on", "e", "."),
                tokens(new SplitterTokenAnnotator(Token.class, Sentence.class, "\\s+", "[el]")));
    }

    @Test
    void unsupportedTokenTypeFails() {
        // Line is not accepted as a token type, and the constructor itself throws before any
        // document is processed.
        assertThrows(AnnotatorException.class, () -> new SplitterTokenAnnotator(Line.class, Content.class, "\\s+"));
    }
}
