/*
 * Checks where EntityBoundaryAnnotator cuts a document's text. The expected spans cover the text
 * without gaps, and the newline between the paragraph and the table and the space between the
 * cells each become a boundary of their own.
 */
package com.dorsadex.vds.sdk.nlp.component.annotator;

import com.dorsadex.vds.sdk.api.nlp.model.Document;
import com.dorsadex.vds.sdk.api.nlp.model.Element;
import com.dorsadex.vds.sdk.api.nlp.model.EntityBoundary;
import com.dorsadex.vds.sdk.nlp.component.util.DocumentFactory;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.assertEquals;

class EntityBoundaryAnnotatorTest {

    @Test
    void cutsGapFreeSpansAtStructuralEdges() {
        // The HTML and the plain text are given together. The plain text holds the newline and
        // space that separate the blocks.
        Document document = DocumentFactory.createIeDocument(
                "<body><p>Hello <span>world</span></p><table><tr><td>A</td><td>B</td></tr></table></body>",
                "Hello world\nA B");
        new EntityBoundaryAnnotator().process(document);
        // span is no structural tag, so "Hello world" stays whole; cells cut at their edges
        assertEquals(List.of("Hello world", "\n", "A", " ", "B"), document.findAll(EntityBoundary.class).stream()
                .map(Element::getText).collect(Collectors.toList()));
    }
}
