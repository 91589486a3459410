/*
 * Checks two post-processors that remove extracted fields: one by score threshold for a single
 * field name, the other by the validation result of a checker model. document() builds a document
 * from HTML with gold total and tax tags over "Total 12 Tax 2", where the values sit at offsets 6
 * to 8 and 13 to 14. fields() lists the remaining extracted fields as name=value.
 */
package com.dorsadex.vds.sdk.nlp.component.processing;

import com.dorsadex.vds.nlp.uima.util.AutoMLDocumentFactory.AutoMLDocument;
import com.dorsadex.vds.sdk.api.nlp.configuration.FieldInfo;
import com.dorsadex.vds.sdk.api.nlp.model.Field;
import com.dorsadex.vds.sdk.api.nlp.model.GoldField;
import com.dorsadex.vds.sdk.nlp.component.util.DocumentFactory;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.assertEquals;

class FieldFilterProcessorsTest {
    private static final String HTML = "<p>Total <total class=\"extraction-tag\" data-value=\"12\">12</total> "
            + "Tax <tax class=\"extraction-tag\" data-value=\"2\">2</tax></p>";

    private static AutoMLDocument document(List<FieldInfo> fieldsInfo) {
        return (AutoMLDocument) DocumentFactory.createIeDocument(HTML, "Total 12 Tax 2", fieldsInfo);
    }

    private static List<String> fields(AutoMLDocument document) {
        return document.findFields().stream().map(field -> field.getName() + "=" + field.getValue())
                .collect(Collectors.toList());
    }

    @Test
    void scoreThresholdDropsFieldsOfItsNameScoredBelowIt() {
        AutoMLDocument document = document(List.of());
        document.addField("total", "low", 0.4, 6, 8);
        document.addField("total", "edge", 0.5, 6, 8);
        document.addField("tax", "low", 0.1, 13, 14);

        // A threshold of 0 keeps every field.
        new ScoreThresholdPostProcessor("total", 0).process(document);
        assertEquals(List.of("total=low", "total=edge", "tax=low"), fields(document));

        // At 0.5 the total scored 0.4 goes, while the one scored exactly 0.5 stays. The tax field
        // at 0.1 is kept because it has another name.
        new ScoreThresholdPostProcessor("total", 0.5).process(document);
        assertEquals(List.of("total=edge", "tax=low"), fields(document));
        // Both gold fields remain; only extracted fields are removed.
        assertEquals(2, document.findAll(GoldField.class).size());
    }

    @Test
    void checkerModelDropsInvalidFieldsOfEnabledInfosAndClearsTheValidationResult() {
        // Only total enables the checker model; tax has no properties.
        AutoMLDocument document = document(List.of(
                new FieldInfo.Builder("total").properties(Map.of("checkerModelEnabled", "TRUE")).build(),
                new FieldInfo.Builder("tax").build()));
        document.addField("total", "wrong", 0.9, 6, 8, Map.of("validation-result", "incorrect"));
        document.addField("total", "right", 0.9, 6, 8, Map.of("validation-result", "correct"));
        document.addField("total", "unchecked", 0.9, 6, 8);
        document.addField("tax", "kept", 0.9, 13, 14, Map.of("validation-result", "incorrect", "page", "1"));

        // The total marked incorrect goes, while the correct one and the one without a result
        // stay. The tax field stays although marked incorrect, because its info does not enable
        // the checker.
        new CheckerModelPostProcessor().process(document);

        assertEquals(List.of("total=right", "total=unchecked", "tax=kept"), fields(document));
        // The validation-result attribute is removed from every kept field, including tax, whose
        // page attribute stays.
        assertEquals(List.of(Map.of(), Map.of(), Map.of("page", "1")),
                document.findFields().stream().map(Field::getAttributes).collect(Collectors.toList()));
    }
}
