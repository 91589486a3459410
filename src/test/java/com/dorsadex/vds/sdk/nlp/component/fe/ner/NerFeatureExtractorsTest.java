/*
 * Checks the NER feature extractors on one three-line document whose tokens come from a whitespace
 * tokenizer and whose PER and ORG entities come from two dictionary annotators. Each test builds
 * the document with document() and then runs an extractor through features(). That helper drives
 * the lifecycle in the host's order: init, document start, extract for each token, document
 * complete. It returns a map from each marked token's text to its feature strings. Assertions
 * compare whole maps, so an extra feature fails a test just as a missing one does.
 */
package com.dorsadex.vds.sdk.nlp.component.fe.ner;

import com.dorsadex.vds.nlp.uima.model.lifecycle.ElementCacheBuilder;
import com.dorsadex.vds.nlp.uima.model.lifecycle.LifecycleEventExecutor;
import com.dorsadex.vds.sdk.api.nlp.fe.Feature;
import com.dorsadex.vds.sdk.api.nlp.fe.FeatureExtractor;
import com.dorsadex.vds.sdk.api.nlp.model.Document;
import com.dorsadex.vds.sdk.api.nlp.model.Line;
import com.dorsadex.vds.sdk.api.nlp.model.Token;
import com.dorsadex.vds.sdk.nlp.component.annotator.ner.AhoCorasickDictionaryNerAnnotator;
import com.dorsadex.vds.sdk.nlp.component.annotator.tokenizer.MatcherTokenAnnotator;
import com.dorsadex.vds.sdk.nlp.component.dictionary.StringDictionaryProvider;
import com.dorsadex.vds.sdk.nlp.component.util.DocumentFactory;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class NerFeatureExtractorsTest {
    /**
     * Every word of this text is distinct, which features() relies on because it keys results by
     * token text; entities fall as Smith on the first line, Acme Corp on the second, and John and
     * Mary Ann on the third.
     */
    private static final String TEXT = "Dear Mr Smith\nAcme Corp\nJohn met Mary Ann";

    @Test
    void firstAndLastEntityOfEachTypeInTheSearchElementMarkTheirTokens() {
        Document document = document();

        // A line with a single entity gives that entity both the first and the last mark, as Smith
        // and Acme Corp show; on the third line John is the first PER and Mary Ann the last, so
        // only John gets FNF and both Mary Ann tokens get LNIFA.
        assertEquals(Map.of("Smith", Set.of("FNF_PER_Line=1.0"), "Acme", Set.of("FNF_ORG_Line=1.0"),
                        "Corp", Set.of("FNF_ORG_Line=1.0"), "John", Set.of("FNF_PER_Line=1.0")),
                features(new IsFirstNerInFocusElementFE<Line, Token>(Line.class), document));
        assertEquals(Map.of("Smith", Set.of("LNIFA_PER_Line=1.0"), "Acme", Set.of("LNIFA_ORG_Line=1.0"),
                        "Corp", Set.of("LNIFA_ORG_Line=1.0"), "Mary", Set.of("LNIFA_PER_Line=1.0"),
                        "Ann", Set.of("LNIFA_PER_Line=1.0")),
                features(new IsLastNerInFocusElementFE<Line, Token>(Line.class), document));
    }

    @Test
    void searchElementWithEntitiesMarksItsTokensAndMarksThemAgainWhenItsTextIsAnEntity() {
        Document document = document();
        Set<String> firstPer = Set.of("FWN_1stInDoc_PER_Line=1.0");
        Set<String> firstOrg = Set.of("FWN_1stInDoc_ORG_Line=1.0");
        Set<String> per = Set.of("FWN_PER_Line=1.0");

        // Every token of a line holding an entity is marked, including non-entity words such as
        // Dear and met; the first two lines get the 1stInDoc variant because they hold the
        // document's first PER and first ORG, while the third line, whose PERs come later, gets
        // plain FWN_PER.
        assertEquals(Map.of("Dear", firstPer, "Mr", firstPer, "Smith", firstPer, "Acme", firstOrg, "Corp", firstOrg,
                        "John", per, "met", per, "Mary", per, "Ann", per),
                features(new IsFocusElementWithNerFE<Line, Token>(Line.class, true), document));

        // Only the second line's whole text equals an entity, Acme Corp, so only its tokens are
        // marked; the first line contains Smith but does not match it exactly.
        assertEquals(Map.of("Acme", Set.of("FSTN_1stInDoc_ORG_Line=1.0"), "Corp", Set.of("FSTN_1stInDoc_ORG_Line=1.0")),
                features(new IsFocusElementExactSameToNerFE<Line, Token>(Line.class, true), document));
    }

    @Test
    void tokensBeforeAnEntityAreMarkedWhenAllTokensBetweenAreCapitalized() {
        Document document = document();

        // Mr is directly followed by the entity; between John and Mary Ann lies "met".
        assertEquals(Map.of("Dear", Set.of(AreFollowingTokensCapitalizedBeforeNerFE.FEATURE_NAME + "=1.0")),
                features(new AreFollowingTokensCapitalizedBeforeNerFE<Token>(), document));
        // Restricted to ORG, the extractor no longer marks Dear, whose mark came from the PER
        // entity Smith, and no token qualifies before Acme Corp.
        assertEquals(Map.of(), features(new AreFollowingTokensCapitalizedBeforeNerFE<Token>("ORG"), document));
    }

    /**
     * Tokens of the text with PER Smith, John and Mary Ann and ORG Acme Corp, found by the annotators.
     */
    private static Document document() {
        // The HTML holds one paragraph per line, and TEXT carries the same words separated by
        // newlines.
        Document document = DocumentFactory.createIeDocument("<p>Dear Mr Smith</p><p>Acme Corp</p><p>John met Mary Ann</p>",
                TEXT);
        // The pattern makes every run of non-space characters a token, so the entity Mary Ann
        // spans two tokens, Mary and Ann.
        new MatcherTokenAnnotator("\\S+").process(document);
        for (AhoCorasickDictionaryNerAnnotator annotator : List.of(
                new AhoCorasickDictionaryNerAnnotator("PER", new StringDictionaryProvider(List.of("Smith", "John", "Mary Ann"))),
                new AhoCorasickDictionaryNerAnnotator("ORG", new StringDictionaryProvider(List.of("Acme Corp"))))) {
            // Each annotator is initialized with no parameters before process, the same init step
            // a host runs.
            LifecycleEventExecutor.getInstance().executeInit(annotator, Map.of());
            annotator.process(document);
        }
        return document;
    }

    /**
     * Runs the extractor over the tokens of the document as the host does; gives the features of each token that has
     * any, by its text.
     */
    private static Map<String, Set<String>> features(FeatureExtractor<Token> fe, Document document) {
        LifecycleEventExecutor lifecycle = LifecycleEventExecutor.getInstance();
        // Init gets a fresh element cache builder and Token as the element type; document start
        // then runs before any extract call.
        lifecycle.executeInit(fe, Map.of(), new ElementCacheBuilder(), Token.class);
        lifecycle.executeDocumentStart(fe, document, Token.class);
        // Keeps tokens in document order; a repeated token text would replace the earlier entry.
        Map<String, Set<String>> features = new LinkedHashMap<>();
        for (Token token : document.findAll(Token.class)) {
            // Feature::toString yields name=value strings such as FNF_PER_Line=1.0, and the set
            // drops duplicate names; tokens with no features are left out of the map.
            Set<String> names = new TreeSet<>();
            fe.extract(document, token).stream().map(Feature::toString).forEach(names::add);
            if (!names.isEmpty()) {
                features.put(token.getText(), names);
            }
        }
        lifecycle.executeDocumentComplete(fe);
        return features;
    }
}
