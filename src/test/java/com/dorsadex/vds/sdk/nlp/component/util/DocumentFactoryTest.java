/*
 * Tests for DocumentFactory on one small invoice page. The IE document is built from HTML plus
 * separate plain text and is checked for lines, pages, table rows and cells, enclosing tags, gold
 * fields taken from "extraction-tag" elements, added entities, and field add/remove. The same
 * HTML, given no text, yields a classification document whose gold label comes from the "label"
 * meta tag.
 */
package com.dorsadex.vds.sdk.nlp.component.util;

import com.dorsadex.vds.nlp.uima.util.AutoMLDocumentFactory.AutoMLDocument;
import com.dorsadex.vds.sdk.api.exception.SdkException;
import com.dorsadex.vds.sdk.api.nlp.model.Cell;
import com.dorsadex.vds.sdk.api.nlp.model.ClassificationDocument;
import com.dorsadex.vds.sdk.api.nlp.model.Element;
import com.dorsadex.vds.sdk.api.nlp.model.GoldField;
import com.dorsadex.vds.sdk.api.nlp.model.GoldLabel;
import com.dorsadex.vds.sdk.api.nlp.model.Line;
import com.dorsadex.vds.sdk.api.nlp.model.NamedEntity;
import com.dorsadex.vds.sdk.api.nlp.model.Page;
import com.dorsadex.vds.sdk.api.nlp.model.Row;
import com.dorsadex.vds.sdk.api.nlp.model.Tag;
import org.junit.jupiter.api.Test;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class DocumentFactoryTest {
    /**
     * The total element carries data-value and data-page. The gold field is expected to take
     * data-value as its value and keep only data-page in its attribute map.
     */
    private static final String HTML = "<html><head><meta name=\"label\" content=\"invoice\"></head><body>"
            + "<div class=\"page\"><p>Invoice <total class=\"extraction-tag\" data-value=\"12.50\" data-page=\"1\">12.5 USD</total></p>"
            + "<table><tr><th>Item</th><th>Price</th></tr><tr><td>Pen</td><td>2</td></tr></table></div></body></html>";

    private static List<String> texts(Collection<? extends Element> elements) {
        return elements.stream().map(Element::getText).collect(Collectors.toList());
    }

    @Test
    void createsDocumentsWithStructureGoldFieldsAndGoldLabels() {
        // Lines follow the newlines of the plain text, and the single page spans all of it.
        AutoMLDocument ie = (AutoMLDocument) DocumentFactory.createIeDocument(HTML, "Invoice 12.5 USD\nItem Price\nPen 2");
        assertEquals(List.of("Invoice 12.5 USD", "Item Price", "Pen 2"), texts(ie.findAll(Line.class)));
        assertEquals(List.of("Invoice 12.5 USD\nItem Price\nPen 2"), texts(ie.findAll(Page.class)));
        // Index 1 is the second table row, "Pen"/"2". The cell "2" reports row 1 and column 1,
        // both counted from zero.
        Row row = ie.findAll(Row.class).get(1);
        List<Cell> cells = ie.findCovered(Cell.class, row);
        assertEquals(List.of("Pen", "2"), texts(cells));
        assertEquals(List.of(1, 1), List.of(cells.get(1).getRowIndex(), cells.get(1).getColumnIndex()));
        // Enclosing tags are listed outermost first, and a "tbody" is expected even though the
        // markup has none.
        assertEquals(List.of("body", "div", "table", "tbody", "tr", "td"),
                ie.findCovering(Tag.class, cells.get(0)).stream().map(Tag::getName).collect(Collectors.toList()));
        GoldField gold = ie.findAll(GoldField.class).iterator().next();
        assertEquals(List.of("total", "12.50", "12.5 USD", Map.of("data-page", "1")),
                List.of(gold.getName(), gold.getValue(), gold.getText(), gold.getAttributes()));

        // "Invoice " has 8 characters, so 8..12 covers "12.5", which lies inside the gold total
        // and is followed by the cell "Item".
        ie.add(NamedEntity.descriptor().setType("PRICE").setScore(0.5).setBegin(8).setEnd(12));
        NamedEntity entity = ie.findAll(NamedEntity.class).get(0);
        assertEquals(List.of("PRICE", 0.5, "12.5"), List.of(entity.getType(), entity.getScore(), entity.getText()));
        assertEquals(List.of(gold), ie.findCovering(GoldField.class, entity));
        assertEquals(List.of("Item"), texts(ie.findNext(Cell.class, entity, 1)));

        // The span 8..16 covers "12.5 USD", and findFields reports that covered text rather than
        // the given value "12.5".
        ie.addField("total", "12.5", 0.9, 8, 16);
        assertEquals(List.of("12.5 USD"), texts(ie.findFields("total")));
        ie.remove(ie.findFields().get(0));
        assertTrue(ie.findFields().isEmpty());

        ClassificationDocument classification = DocumentFactory.createClassificationDocument(HTML, null);
        // With null text, the text is taken from the HTML elements joined with no separators, so
        // only the literal space in "Invoice " survives.
        assertEquals("Invoice 12.5 USDItemPricePen2", classification.getText());
        assertEquals(List.of("invoice"), classification.findAll(GoldLabel.class).stream()
                .map(GoldLabel::getName).collect(Collectors.toList()));
        assertThrows(SdkException.class, () -> DocumentFactory.createIeDocument(null, "text"));
    }
}
