/*
 * Tests regex named-entity annotation with java.util.regex and RE2J patterns. The helper can first
 * run EntityBoundaryAnnotator, which splits the text into the spans the regex searches in. It then
 * inits and processes the annotator and lists each entity as type, text, begin offset and score.
 */
package com.dorsadex.vds.sdk.nlp.component.annotator.ner;

import com.dorsadex.vds.nlp.uima.model.lifecycle.LifecycleEventExecutor;
import com.dorsadex.vds.sdk.api.exception.SdkException;
import com.dorsadex.vds.sdk.api.nlp.model.Document;
import com.dorsadex.vds.sdk.api.nlp.model.NamedEntity;
import com.dorsadex.vds.sdk.nlp.component.annotator.EntityBoundaryAnnotator;
import com.dorsadex.vds.sdk.nlp.component.util.DocumentFactory;
import org.junit.jupiter.api.Test;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

class BaseRegexNerAnnotatorTest {
    /**
     * The second paragraph ends in "7-", so a pattern with an optional second group matches there
     * with that group unset.
     */
    private static final String HTML = "<p>Total 12-30 USD</p><p>Paid 7-</p>";
    private static final String TEXT = "Total 12-30 USD\nPaid 7-";

    private static List<String> entities(BaseRegexNerAnnotator annotator, boolean boundaries) {
        Document document = DocumentFactory.createIeDocument(HTML, TEXT);
        if (boundaries) {
            new EntityBoundaryAnnotator().process(document);
        }
        LifecycleEventExecutor.getInstance().executeInit(annotator, Map.of());
        annotator.process(document);
        return document.findAll(NamedEntity.class).stream()
                .map(e -> e.getType() + " " + e.getText() + " " + e.getBegin() + " " + e.getScore())
                .collect(Collectors.toList());
    }

    @Test
    void findsWholeMatchesAndGroupsInEachBoundary() {
        // Only capitalised words followed by lower-case letters match, so "USD" is skipped. Total
        // starts at 0 and Paid at 16, past the newline at 15, and each gets score 1.0.
        assertEquals(List.of("WORD Total 0 1.0", "WORD Paid 16 1.0"),
                entities(BaseRegexNerAnnotator.getJavaPatternRegexNerAnnotator("WORD", "[A-Z][a-z]+"), true));
        // a group that takes no part in the match (the second one in "7-") gives no entity
        assertEquals(List.of("NUM 12 6 1.0", "NUM 30 9 1.0", "NUM 7 21 1.0"),
                entities(BaseRegexNerAnnotator.getRe2jPatternRegexNerAnnotator("NUM", "(\\d+)-(\\d+)?")
                        .setUseWholeMatch(false), true));
    }

    @Test
    void emptyMatchesMoveTheSearchOn() {
        // \d* matches the empty string at most positions. The timeout checks that the search moves
        // past each empty match, and the filter drops those empty entities, which print as "NUM  "
        // with blank text.
        List<String> found = assertTimeoutPreemptively(Duration.ofSeconds(5), () -> entities(
                BaseRegexNerAnnotator.getJavaPatternRegexNerAnnotator("NUM", "\\d*"), true));
        assertEquals(List.of("NUM 12 6 1.0", "NUM 30 9 1.0", "NUM 7 21 1.0"),
                found.stream().filter(e -> !e.startsWith("NUM  ")).collect(Collectors.toList()));
    }

    @Test
    void mandatorySearchWithoutSearchElementsFails() {
        BaseRegexNerAnnotator annotator = BaseRegexNerAnnotator.getJavaPatternRegexNerAnnotator("WORD", "\\w+");
        // Without the boundary pass and with mandatory search on, the annotator throws. With
        // mandatory search off, the same input gives no entities.
        assertThrows(SdkException.class, () -> entities(annotator, false));
        assertEquals(List.of(), entities(annotator.setMandatorySearch(false), false));
    }

    @Test
    void aRegexThatDoesNotCompileFailsWithSdkException() {
        // An unclosed character class fails to compile in both engines, and each failure comes out
        // as SdkException.
        assertThrows(SdkException.class, () -> entities(BaseRegexNerAnnotator.getJavaPatternRegexNerAnnotator("X", "[a-z"), true));
        assertThrows(SdkException.class, () -> entities(BaseRegexNerAnnotator.getRe2jPatternRegexNerAnnotator("X", "[a-z"), true));
    }
}
