/*
 * Tests feature extractors by driving them the way the host does: lifecycle init, document start,
 * one extract call per focus element, then document complete. Each document is tokenized into one
 * Token per run of non-space characters. Results are keyed by element text, and each feature is
 * printed through toString as name=value, so the expected strings spell out every extractor's
 * naming scheme.
 */
package com.dorsadex.vds.sdk.nlp.component.fe;

import com.dorsadex.vds.nlp.uima.model.lifecycle.ElementCacheBuilder;
import com.dorsadex.vds.nlp.uima.model.lifecycle.LifecycleEventExecutor;
import com.dorsadex.vds.sdk.api.nlp.fe.Feature;
import com.dorsadex.vds.sdk.api.nlp.fe.FeatureExtractor;
import com.dorsadex.vds.sdk.api.nlp.model.Cell;
import com.dorsadex.vds.sdk.api.nlp.model.Content;
import com.dorsadex.vds.sdk.api.nlp.model.Document;
import com.dorsadex.vds.sdk.api.nlp.model.Element;
import com.dorsadex.vds.sdk.api.nlp.model.Line;
import com.dorsadex.vds.sdk.api.nlp.model.Token;
import com.dorsadex.vds.sdk.nlp.component.annotator.tokenizer.MatcherTokenAnnotator;
import com.dorsadex.vds.sdk.nlp.component.util.DocumentFactory;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class FeatureExtractorsTest {

    @Test
    void wordShapeIsLowerCasedWithDigitsOneToNineAsOne() {
        Document document = tokenized("<p>Invoice AB-2023</p>", "Invoice AB-2023");
        // The prefix is built from the runtime class of the first token, so the expected name
        // follows whatever concrete Token class the document creates.
        String prefix = "ALC_" + document.findAll(Token.class).iterator().next().getClass().getSimpleName() + "=";

        // "AB-2023" becomes "ab-1011": letters are lower-cased, the hyphen stays, digits 1 to 9
        // become 1, and 0 stays 0.
        assertEquals(Map.of("Invoice", Set.of(prefix + "invoice=1.0"), "AB-2023", Set.of(prefix + "ab-1011=1.0")),
                features(new LowerCaseWordshapeFE<>(), document, Token.class));
    }

    @Test
    void keywordsOfTheCoveringElementArePresentAndCounted() {
        Document document = tokenized("<p>Total due: total 12</p><p>Name John</p>", "Total due: total 12\nName John");
        // Keywords appear lower-cased in feature names, so TOTAL becomes total.
        List<String> keywords = List.of("TOTAL", "due");

        // Every token of the first line gets the same set, because the features describe the
        // covering Line and not the token. The second line has neither keyword, so its tokens are
        // absent from the map.
        Set<String> present = Set.of("KwrdInAnn_total_Line=1.0", "KwrdInAnn_due_Line=1.0");
        assertEquals(Map.of("Total", present, "due:", present, "total", present, "12", present),
                features(new FocusElementKeywordsFE<>(keywords, Line.class, false), document, Token.class));

        // The frequency variant counts matches within the line. "Total" and "total" both count for
        // TOTAL, giving 2.0.
        Set<String> counted = Set.of("KwrdFrInAnn_total_Line=2.0", "KwrdFrInAnn_due_Line=1.0");
        assertEquals(Map.of("Total", counted, "due:", counted, "total", counted, "12", counted),
                features(new FocusElementKeywordsFrequencyFE<>(keywords, Line.class, false), document, Token.class));
        // When case-sensitive, TOTAL matches neither "Total" nor "total", so only due remains.
        Set<String> caseSensitive = Set.of("KwrdFrInAnn_due_Line=1.0");
        assertEquals(Map.of("Total", caseSensitive, "due:", caseSensitive, "total", caseSensitive, "12", caseSensitive),
                features(new FocusElementKeywordsFrequencyFE<>(keywords, Line.class, true), document, Token.class));

        // A search element inside the focus element describes the focus element that covers it.
        assertEquals(Map.of("Name John", Set.of("KwrdInAnn_john_Token=1.0")),
                features(new FocusElementKeywordsFE<>(List.of("john"), Token.class, false), document, Line.class));
    }

    @Test
    void positionIsTheIndexAmongTheFocusElementsOfTheCoveringElement() {
        Document document = tokenized("<p>a b c</p><p>d e</p>", "a b c\nd e");

        // The count restarts at 0 in each covering line, so d is at position 0 in the second line.
        assertEquals(Map.of("a", Set.of("posIn_Token_Line_0=1.0"), "b", Set.of("posIn_Token_Line_1=1.0"),
                        "c", Set.of("posIn_Token_Line_2=1.0"), "d", Set.of("posIn_Token_Line_0=1.0"),
                        "e", Set.of("posIn_Token_Line_1=1.0")),
                features(new PositionInCoveringFE<>(Token.class, Line.class), document, Token.class));
        // With another focus class, a token is described by the position of its line in the content.
        assertEquals(Map.of("a", Set.of("posIn_Line_Content_0=1.0"), "b", Set.of("posIn_Line_Content_0=1.0"),
                        "c", Set.of("posIn_Line_Content_0=1.0"), "d", Set.of("posIn_Line_Content_1=1.0"),
                        "e", Set.of("posIn_Line_Content_1=1.0")),
                features(new PositionInCoveringFE<>(Line.class, Content.class), document, Token.class));
    }

    @Test
    void keywordsOfTheSameLineOfThePreviousElementMarkTheLine() {
        // Each table row holds one cell, and br splits lines inside a cell. The lower cell has
        // three lines, against two in the top cell.
        Document document = tokenized("<table><tr><td>Total<br>Tax</td></tr><tr><td> </td></tr>"
                + "<tr><td>12 USD<br>3<br>1</td></tr></table>", "Total\nTax\n \n12 USD\n3\n1");
        // Keywords are trimmed and lower-cased in feature names, so " Total" and "TAX" become
        // total and tax.
        PreviousElementSameLineKeywordsMatchFE<Cell, Token> fe =
                new PreviousElementSameLineKeywordsMatchFE<>(Cell.class, List.of(" Total", "TAX"));

        // The blank cell between is skipped; the third line of the lower cell has no line to pair with.
        assertEquals(Map.of("12", Set.of("SLKM_PCell_total=1.0"), "USD", Set.of("SLKM_PCell_total=1.0"),
                "3", Set.of("SLKM_PCell_tax=1.0")), features(fe, document, Token.class));
    }

    @Test
    void theMostSimilarKeywordGivesItsSimilarity() {
        Document document = tokenized("<p>Totals AMOUNT x</p>", "Totals AMOUNT x");

        // "Totals" is one character off from the six-character keyword, giving 1 - 1/6. "AMOUNT"
        // matches "amount" exactly once case is ignored, giving 1.0. "x" gets no feature.
        assertEquals(Map.of("Totals", Set.of("SmlKwrds_0_0_total=" + (1 - 1.0 / 6)),
                        "AMOUNT", Set.of("SmlKwrds_0_0_amount=1.0")),
                features(new SimilarityToKeywordsFE<>(List.of("Total", "amount", ""), false), document, Token.class));
        // When case-sensitive, "AMOUNT" no longer matches "amount" and gets no feature, and the
        // keyword keeps its casing as Total.
        assertEquals(Map.of("Totals", Set.of("SmlKwrds_0_1_Total=" + (1 - 1.0 / 6))),
                features(new SimilarityToKeywordsFE<>(List.of("Total", "amount"), true), document, Token.class));
    }

    /**
     * A document with a token for each run of non-space characters.
     */
    private static Document tokenized(String html, String text) {
        Document document = DocumentFactory.createIeDocument(html, text);
        new MatcherTokenAnnotator("\\S+").process(document);
        return document;
    }

    /**
     * Runs the extractor over the focus elements of the document as the host does; gives the features of each
     * focus element that has any, by its text. Like the host, it hands the focus elements on whatever focus class the
     * extractor was written for.
     */
    @SuppressWarnings("unchecked")
    private static <F extends Element> Map<String, Set<String>> features(FeatureExtractor<?> extractor,
            Document document, Class<F> focusClass) {
        FeatureExtractor<F> fe = (FeatureExtractor<F>) extractor;
        LifecycleEventExecutor lifecycle = LifecycleEventExecutor.getInstance();
        // Init receives the focus class and a fresh element cache, and document start hands over
        // the document before any extract call.
        lifecycle.executeInit(fe, Map.of(), new ElementCacheBuilder(), focusClass);
        lifecycle.executeDocumentStart(fe, document, focusClass);
        // A LinkedHashMap keeps document order, but assertEquals against Map.of compares only
        // contents.
        Map<String, Set<String>> features = new LinkedHashMap<>();
        for (F element : document.findAll(focusClass)) {
            // A TreeSet sorts the feature strings and drops duplicates, so the comparison with
            // Set.of does not depend on the order in which features are emitted.
            Set<String> names = new TreeSet<>();
            fe.extract(document, element).stream().map(Feature::toString).forEach(names::add);
            // Elements without features are left out, which is why tokens with no match are absent
            // from the expected maps.
            if (!names.isEmpty()) {
                // Keying by text means two focus elements with the same text would share one
                // entry. The texts compared in these tests are distinct.
                features.put(element.getText(), names);
            }
        }
        lifecycle.executeDocumentComplete(fe);
        return features;
    }
}
