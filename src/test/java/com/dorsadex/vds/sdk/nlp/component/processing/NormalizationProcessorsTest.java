/*
 * Checks processors that rewrite the values of extracted fields: a normalizer for one field,
 * processors that load normalizer chains from stored resources, OCR date repair, and whitespace
 * cleanup of values. document() adds a date, a total and an empty total over the gold tags.
 * values() reads the extracted values back in the order the document returns them. init() runs
 * lifecycle init with no parameters for processors that are used after it.
 */
package com.dorsadex.vds.sdk.nlp.component.processing;

import com.dorsadex.vds.nlp.uima.model.lifecycle.LifecycleEventExecutor;
import com.dorsadex.vds.nlp.uima.resource.ClassPathResource;
import com.dorsadex.vds.nlp.uima.util.AutoMLDocumentFactory.AutoMLDocument;
import com.dorsadex.vds.sdk.api.nlp.model.Element;
import com.dorsadex.vds.sdk.api.nlp.model.Field;
import com.dorsadex.vds.sdk.api.nlp.model.GoldField;
import com.dorsadex.vds.sdk.api.nlp.model.IeDocument;
import com.dorsadex.vds.sdk.api.nlp.processing.Processor;
import com.dorsadex.vds.sdk.nlp.component.util.DocumentFactory;
import org.junit.jupiter.api.Test;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.assertEquals;

class NormalizationProcessorsTest {
    /**
     * The date's gold text has the letter O where digits belong, and the total's text has two
     * spaces; on the plain text they span offsets 5 to 15 and 22 to 29.
     */
    private static final String HTML = "<p>Date <date class=\"extraction-tag\" data-value=\"01/02/2020\">O1/O2/2O20</date></p>"
            + "<p>Total <total class=\"extraction-tag\" data-value=\"12 usd\">12  usd</total></p>";

    /**
     * Gold date and total, extracted with the given values (date first, total second, a total
     * without value last).
     */
    private static AutoMLDocument document(String date, String total) {
        AutoMLDocument document = (AutoMLDocument) DocumentFactory.createIeDocument(HTML, "Date O1/O2/2O20\nTotal 12  usd");
        document.addField("date", date, 0.9, 5, 15);
        document.addField("total", total, 0.8, 22, 29);
        document.addField("total", "", 0.8, 22, 29);
        return document;
    }

    private static <T extends Processor<?>> T init(T processor) {
        LifecycleEventExecutor.getInstance().executeInit(processor, Map.of());
        return processor;
    }

    private static List<String> values(AutoMLDocument document) {
        return document.findFields().stream().map(Field::getValue).collect(Collectors.toList());
    }

    @Test
    void normalizerProcessorNormalizesNonEmptyValuesOfItsFieldOnly() {
        AutoMLDocument document = document("O1/O2/2O20", "12 usd");

        // Wrapping in angle brackets shows which values were touched: only the non-empty total,
        // not the date or the empty total.
        new NormalizerProcessor("total", text -> "<" + text + ">").process(document);

        assertEquals(List.of("O1/O2/2O20", "<12 usd>", ""), values(document));
        // Gold texts keep their original form; only extracted values change.
        assertEquals(List.of("O1/O2/2O20", "12  usd"),
                document.findAll(GoldField.class).stream().map(Element::getText).collect(Collectors.toList()));
    }

    @Test
    void storedNormalizerChainsRunInOrderPerFieldDirectory() {
        // Both processors read the same directory, once without and once with a leading slash, and
        // are expected to agree. The total's tab, newline and spaces collapse to 12 usd, while the
        // date keeps its outer spaces.
        for (Processor<IeDocument> processor : List.of(
                new SelectedNormalizersProcessor(new ClassPathResource("processing/normalizers")),
                new BestNormalizersProcessor(new ClassPathResource("/processing/normalizers")))) {
            AutoMLDocument document = document(" O1/O2/2O20 ", "\t12 \n usd ");

            init(processor).process(document);

            assertEquals(List.of(" O1/O2/2O20 ", "12 usd", ""), values(document));
        }
        // Directories that hold no stored chains leave every value as it was, and processing does
        // not fail.
        AutoMLDocument document = document(" O1/O2/2O20 ", "\t12 usd");
        init(new SelectedNormalizersProcessor(new ClassPathResource("processing/missing"))).process(document);
        init(new BestNormalizersProcessor(new ClassPathResource("processing/missing"))).process(document);
        assertEquals(List.of(" O1/O2/2O20 ", "\t12 usd", ""), values(document));
    }

    @Test
    void dateNormalizationFixesOcrDigitsAndSkipsBlankValues() {
        AutoMLDocument document = document("O1/O2/2O20", "12 usd");
        // The blank date is expected second, next to the other date, in the listing below.
        document.addField("date", " ", 0.5, 5, 15);

        init(new DateNormalizationPostProcessor("date")).process(document);

        // Every O in the date becomes 0. The blank date and the total are left as they are.
        assertEquals(List.of("01/02/2020", " ", "12 usd", ""), values(document));
    }

    @Test
    void dataValueNormalizationCollapsesControlCharactersAndSpacesAndKeepsPipes() {
        AutoMLDocument document = document("\tO1/O2/2O20\n\n", " 12 |\u00a0usd ");
        // Arrays.asList is used for the expected list because List.of rejects the null value of
        // this field.
        document.addField("total", null, 0.8, 22, 29);

        new DataValueNormalizationProcessor().process(document);

        // Tabs and newlines are trimmed off the date. In the total, the non-breaking space turns
        // into a plain space and the pipe stays. Empty stays empty and null stays null.
        assertEquals(Arrays.asList("O1/O2/2O20", "12 | usd", "", null), values(document));
    }
}
