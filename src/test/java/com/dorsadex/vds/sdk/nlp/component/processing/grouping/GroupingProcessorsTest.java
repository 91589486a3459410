/*
 * Checks processors that group line-item fields into rows through a tabnumber attribute and that
 * remove partly extracted line items. document() declares an extraction root with a number field
 * and a LINE_ITEM of item and price. It then builds the document and adds extracted fields for the
 * invoice number, the Pen row and the item of the Ink row. tabNumbers() shows each field's
 * tabnumber, printing null when the attribute is unset.
 */
package com.dorsadex.vds.sdk.nlp.component.processing.grouping;

import com.dorsadex.vds.nlp.uima.util.AutoMLDocumentFactory.AutoMLDocument;
import com.dorsadex.vds.sdk.api.nlp.configuration.FieldInfo;
import com.dorsadex.vds.sdk.api.nlp.configuration.FieldType;
import com.dorsadex.vds.sdk.api.nlp.model.GoldField;
import com.dorsadex.vds.sdk.nlp.component.util.DocumentFactory;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.assertEquals;

class GroupingProcessorsTest {
    private static final String HTML = "<p>Invoice <number class=\"extraction-tag\">7</number></p><table>"
            + "<tr><th>Item</th><th>Price</th></tr>"
            + "<tr><td><item class=\"extraction-tag\">Pen</item></td><td><price class=\"extraction-tag\">2</price></td></tr>"
            + "<tr><td><item class=\"extraction-tag\">Ink</item></td><td><price class=\"extraction-tag\">5</price></td></tr>"
            + "</table>";

    /**
     * Invoice number 7, then a table of a header row and two line items: Pen 2 (both extracted) and
     * Ink 5 (only the item extracted); the fields info holds a line item of item and price.
     */
    private static AutoMLDocument document() {
        FieldInfo lineItem = new FieldInfo.Builder("LINE_ITEM").type(FieldType.LINE_ITEM)
                .child(new FieldInfo.Builder("item").build()).child(new FieldInfo.Builder("price").build()).build();
        FieldInfo root = new FieldInfo.Builder("INFO_EXTRACTION").type(FieldType.INFO_EXTRACTION).child(new FieldInfo.Builder("number").build())
                .child(lineItem).build();
        AutoMLDocument document = (AutoMLDocument) DocumentFactory.createIeDocument(HTML,
                "Invoice 7\nItem Price\nPen 2\nInk 5", List.of(root));
        document.addField("number", "7", 0.9, 8, 9);
        document.addField("item", "Pen", 0.9, 21, 24);
        document.addField("price", "2", 0.9, 25, 26);
        document.addField("item", "Ink", 0.9, 27, 30);
        return document;
    }

    private static List<String> tabNumbers(AutoMLDocument document) {
        return document.findFields().stream()
                .map(field -> field.getName() + ":" + field.getAttributes().get("tabnumber"))
                .collect(Collectors.toList());
    }

    @Test
    void positionBasedGroupsCloseWhenAnAnchorCodeRepeats() {
        AutoMLDocument document = document();
        // A second item at the same span as Ink makes the item anchor appear twice in a row.
        document.addField("item", "Cap", 0.9, 27, 30);

        new PositionBasedGroupingProcessor().process(document);

        // The number, outside the line item, gets no group. Pen and 2 form group 0, Ink opens
        // group 1, and the repeated item Cap closes it and opens group 2.
        assertEquals(List.of("number:null", "item:0", "price:0", "item:1", "item:2"), tabNumbers(document));

        // With number and price as anchors, the invoice number is also numbered and the price
        // stays in group 0.
        new PositionBasedGroupingProcessor(Set.of("number", "price")).process(document);
        assertEquals("number:0", tabNumbers(document).get(0));
        assertEquals("price:0", tabNumbers(document).get(2));
    }

    @Test
    void rowBasedGroupsNumberOnlyRowsHoldingAnchorFields() {
        AutoMLDocument document = document();

        // Each table row holding an item gets its own group, 0 for Pen and 1 for Ink; the number,
        // outside the table rows, is not numbered.
        new RowBasedGroupingProcessor().process(document);

        assertEquals(List.of("number:null", "item:0", "price:0", "item:1"), tabNumbers(document));
    }

    @Test
    void partlyExtractedLineItemsAreDropped() {
        AutoMLDocument document = document();
        document.addField("item", "Ink", 0.9, 27, 30); // the item twice, still no price

        // The Ink row has no price, so both of its item fields are removed. The complete Pen row
        // and the number are kept.
        new ExcludePartiallyExtractedLineItemProcessor().process(document);

        assertEquals(List.of("number", "item", "price"),
                document.findFields().stream().map(field -> field.getName()).collect(Collectors.toList()));
        // The five gold fields (number, two items and two prices) are untouched.
        assertEquals(5, document.findAll(GoldField.class).size());
    }
}
