/*
 * Runs the information-extraction statistics calculator on a document whose gold fields come from
 * extraction-tag elements in the HTML and whose extracted fields are added with character spans
 * into the text. Each evaluation type gets per-field and per-row (group) results, and calculate
 * writes the CSV reports into a subdirectory per type. Further tests cover the "fields" init
 * parameter, manual answers, pipe-separated tab numbers, a field list without a root, and init
 * without outputDir. Every test runs init before process.
 */
package com.dorsadex.vds.sdk.nlp.component.statistics;

import com.dorsadex.vds.nlp.uima.model.lifecycle.LifecycleEventExecutor;
import com.dorsadex.vds.nlp.uima.util.AutoMLDocumentFactory.AutoMLDocument;
import com.dorsadex.vds.sdk.api.nlp.configuration.FieldInfo;
import com.dorsadex.vds.sdk.api.nlp.configuration.FieldType;
import com.dorsadex.vds.sdk.nlp.component.statistics.model.ElementResult;
import com.dorsadex.vds.sdk.nlp.component.statistics.model.FieldResult;
import com.dorsadex.vds.sdk.nlp.component.statistics.model.IeDocumentResult;
import com.dorsadex.vds.sdk.nlp.component.statistics.model.ResultType;
import com.dorsadex.vds.sdk.nlp.component.statistics.printer.IeGoldVsExtractedCSVPrinter;
import com.dorsadex.vds.sdk.nlp.component.statistics.printer.IeGoldVsExtractedPerGroupCSVPrinter;
import com.dorsadex.vds.sdk.nlp.component.statistics.printer.IePerFieldCSVPrinter;
import com.dorsadex.vds.sdk.nlp.component.statistics.printer.IePerGroupFieldCSVPrinter;
import com.dorsadex.vds.sdk.nlp.component.util.DocumentFactory;
import com.dorsadex.vds.sdk.nlp.component.util.FieldInfoUtils;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import static com.dorsadex.vds.sdk.nlp.component.statistics.model.ResultType.FN;
import static com.dorsadex.vds.sdk.nlp.component.statistics.model.ResultType.FP;
import static com.dorsadex.vds.sdk.nlp.component.statistics.model.ResultType.TP;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class IeStatisticsCalculatorTest {

    /**
     * Gold values come from data-value, while the tag text is what appears in TEXT. The tabnumber
     * attribute puts price and qty into line-item rows 1 and 2.
     */
    private static final String HTML = "<html><body><p>Date <date class=\"extraction-tag\" data-value=\"2020-01-05\">Jan 5, 2020</date>"
            + " Total <total class=\"extraction-tag\" data-value=\"10.00\">$10.00</total></p><table>"
            + "<tr><td><price class=\"extraction-tag\" data-value=\"8\" tabnumber=\"1\">8.00</price></td>"
            + "<td><qty class=\"extraction-tag\" data-value=\"3\" tabnumber=\"1\">3</qty></td></tr>"
            + "<tr><td><price class=\"extraction-tag\" data-value=\"12\" tabnumber=\"2\">12.00</price></td>"
            + "<td><qty class=\"extraction-tag\" data-value=\"1\" tabnumber=\"2\">1</qty></td></tr></table></body></html>";
    // date 5-16, total 23-29, row 1: price 30-34, qty 35-36; row 2: price 37-42, qty 43-44
    private static final String TEXT = "Date Jan 5, 2020 Total $10.00\n8.00 3\n12.00 1\n";

    /**
     * A root INFO_EXTRACTION holds the plain fields date and total, plus the LINE_ITEM group
     * items, whose children price and qty form the rows.
     */
    private static final List<FieldInfo> FIELDS = List.of(new FieldInfo.Builder("INFO_EXTRACTION").type(FieldType.INFO_EXTRACTION)
            .child(new FieldInfo.Builder("date").build())
            .child(new FieldInfo.Builder("total").build())
            .child(new FieldInfo.Builder("items").type(FieldType.LINE_ITEM)
                    .child(new FieldInfo.Builder("price").build())
                    .child(new FieldInfo.Builder("qty").build()).build())
            .build());

    @Test
    void scoresFieldsAndRowsPerEvaluationTypeAndWritesTheReports(@TempDir Path out) throws IOException {
        AutoMLDocument document = (AutoMLDocument) DocumentFactory.createIeDocument(HTML, TEXT, FIELDS);
        // The id carries a directory, but the reports show only "doc1.html".
        document.setId("in/doc1.html");
        // addField takes name, value, score and span, plus optional attributes. date is left out,
        // so it can only be an FN.
        document.addField("total", "10.00", 0.9, 23, 29);
        // Row 1's price has the gold span (30-34) but the value 7 instead of 8, so it fails
        // value-based and passes text-based.
        document.addField("price", "7", 0.5, 30, 34, Map.of("tabnumber", "1"));
        document.addField("qty", "3", 1.0, 35, 36, Map.of("tabnumber", "1"));
        document.addField("price", "12", 0.8, 37, 42, Map.of("tabnumber", "2"));
        // Row 2's qty ends at 45 instead of the gold 44, so it fails only position-based.
        document.addField("qty", "1", 1.0, 43, 45, Map.of("tabnumber", "2"));
        // VALUE_BASED results appear without an enable call, while the other two types are
        // switched on here, each with its own report directory.
        IeStatisticsCalculator calculator = new IeStatisticsCalculator()
                .enable(StatisticsEvaluationType.TEXT_BASED).enable(StatisticsEvaluationType.POSITION_BASED)
                .printer(new IePerFieldCSVPrinter()).printer(new IePerGroupFieldCSVPrinter())
                .printer(new IeGoldVsExtractedCSVPrinter()).printer(new IeGoldVsExtractedPerGroupCSVPrinter());
        LifecycleEventExecutor.getInstance().executeInit(calculator, Map.of("outputDir", out.toString()));

        IeDocumentResult result = calculator.process(document);
        // calculate writes the reports from the processed results; process alone writes nothing.
        calculator.calculate(List.of(result));

        // fieldTypes sorts each list by toString, so price's lists come out as [FP, FN] before
        // [TP] whatever order the results were in.
        assertEquals(Map.of("date", List.of(List.of(FN)), "total", List.of(List.of(TP)),
                        "price", List.of(List.of(FP, FN), List.of(TP)), "qty", List.of(List.of(TP), List.of(TP))),
                fieldTypes(result, StatisticsEvaluationType.VALUE_BASED));
        assertEquals(List.of(List.of(TP), List.of(TP)), fieldTypes(result, StatisticsEvaluationType.TEXT_BASED).get("price"));
        assertEquals(List.of(List.of(FP, FN), List.of(TP)), fieldTypes(result, StatisticsEvaluationType.POSITION_BASED).get("qty"));
        // Row 1 fails because one child (price) differs, while row 2 passes with every child
        // equal.
        assertEquals(Map.of(1, List.of(FP, FN), 2, List.of(TP)), result.getGroupResults().stream()
                .filter(r -> r.getEvaluationType() == StatisticsEvaluationType.VALUE_BASED)
                .collect(Collectors.toMap(r -> r.getGold().getTabNumber(), ElementResult::getResultTypes)));

        // price has TP=1, FP=1 and FN=1: P=R=F1=1/2=0.5 and A=1/3. date, with only FN=1, gets
        // P=1.0 and R=0.
        assertEquals(Set.of("FIELD,TP,TN,FP,FN,P,R,F1,A", "total,1,0,0,0,1.0,1.0,1.0,1.0",
                "price,1,0,1,1,0.5,0.5,0.5,0.3333333333333333", "qty,2,0,0,0,1.0,1.0,1.0,1.0",
                "date,0,0,0,1,1.0,0.0,0.0,0.0"), lines(out.resolve("value_based/per-field.csv")));
        // Position-based, qty scores the same 1/1/1 counts because of row 2's end offset.
        assertTrue(lines(out.resolve("position_based/per-field.csv")).contains("qty,1,0,1,1,0.5,0.5,0.5,0.3333333333333333"));
        assertEquals(Set.of("GROUP,TP,TN,FP,FN,P,R,F1,A", "items,1,0,1,1,0.5,0.5,0.5,0.3333333333333333"),
                lines(out.resolve("value_based/per-group.csv")));
        // Text-based, both rows pass, since price's text "8.00" matches even though its value
        // doesn't.
        assertTrue(lines(out.resolve("text_based/per-group.csv")).contains("items,2,0,0,0,1.0,1.0,1.0,1.0"));
        // A missing extraction has an empty EXTRACTED cell and the score "undefined". total and
        // price, whose span text ("$10.00", "8.00") differs from their value, get reasons ending
        // in RULES, while qty, whose text equals its value, gets reasons ending in MODEL.
        assertEquals(Set.of("FILE_NAME,FIELD_NAME,GOLD,EXTRACTED,RESULT,REASON,SCORE",
                "doc1.html,date,2020-01-05,,FN,FAIL_MODEL,undefined", "doc1.html,total,10.00,10.00,TP,EXTRACT_RULES,0.9000",
                "doc1.html,price,8,7,\"FP,FN\",FAIL_RULES,0.5000", "doc1.html,price,12,12,TP,EXTRACT_RULES,0.8000",
                "doc1.html,qty,3,3,TP,EXTRACT_MODEL,1.0000", "doc1.html,qty,1,1,TP,EXTRACT_MODEL,1.0000"),
                lines(out.resolve("value_based/gold-vs-extracted.csv")));
        // Position-based reports show begin, end and text in place of values.
        assertTrue(lines(out.resolve("position_based/gold-vs-extracted.csv"))
                .contains("doc1.html,qty,begin: 43  end: 44 text: 1,begin: 43  end: 45 text: 1,\"FP,FN\",FAIL_MODEL,1.0000"));
        // Each row has a summary line with gold tab, extracted tab and result, followed by one
        // line per child with the first columns blank and then name, gold and extracted value.
        assertTrue(lines(out.resolve("value_based/group-gold-vs-extracted.csv")).containsAll(Set.of(
                "doc1.html,items,1,1,\"FP,FN\"", "doc1.html,items,,,,price,8,7", "doc1.html,items,,,,qty,3,3",
                "doc1.html,items,2,2,TP", "doc1.html,items,,,,price,12,12")));
    }

    @Test
    void fieldsParameterFiltersCodesManualAnswersCountUnderTheirCodeAndPipedTabNumbersFillSeveralRows() {
        AutoMLDocument document = (AutoMLDocument) DocumentFactory.createIeDocument(HTML, TEXT, FIELDS);
        // A manual answer has no score, and its data-code attribute names the field it counts
        // under, here total.
        document.addField("meta-manual-answer", "10.00", null, 23, 29, Map.of("data-code", "total"));
        // iban is not among FIELDS, so the "fields" parameter keeps it out of the results.
        document.addField("iban", "DE00", 0.3, 0, 4);
        // "1|2|" places this qty in rows 1 and 2, and the trailing pipe adds no further row.
        document.addField("qty", "3", 1.0, 35, 36, Map.of("tabnumber", "1|2|"));
        IeStatisticsCalculator calculator = new IeStatisticsCalculator();
        LifecycleEventExecutor.getInstance().executeInit(calculator, Map.of("outputDir", "out", "fields", FIELDS));

        IeDocumentResult result = calculator.process(document);

        Map<String, List<List<ResultType>>> types = fieldTypes(result, StatisticsEvaluationType.VALUE_BASED);
        assertEquals(Set.of("date", "total", "price", "qty"), types.keySet());
        assertEquals(List.of(List.of(TP)), types.get("total"));
        assertEquals(Set.of(1, 2), result.getGroupResults().stream().map(r -> r.getExtracted().getTabNumber()).collect(Collectors.toSet()));
        assertTrue(result.getGroupResults().stream().allMatch(r -> "3".equals(r.getExtracted().getFields().get("qty").getValue())));
    }

    @Test
    void aFlatFieldListBuiltWithoutARootScoresItsLineItemsAsGroups() {
        // Without a root, items is a top-level LINE_ITEM, and getGroupFields still returns its
        // children.
        List<FieldInfo> flat = List.of(new FieldInfo.Builder("total").build(), new FieldInfo.Builder("items")
                .type(FieldType.LINE_ITEM).child(new FieldInfo.Builder("price").build())
                .child(new FieldInfo.Builder("qty").build()).build());
        AutoMLDocument document = (AutoMLDocument) DocumentFactory.createIeDocument(HTML, TEXT, flat);
        document.addField("price", "8", 1.0, 30, 34, Map.of("tabnumber", "1"));
        IeStatisticsCalculator calculator = new IeStatisticsCalculator();
        LifecycleEventExecutor.getInstance().executeInit(calculator, Map.of("outputDir", "out", "fields", flat));

        IeDocumentResult result = calculator.process(document);

        assertEquals(List.of("price", "qty"), FieldInfoUtils.getGroupFields(flat));
        // Row 1 has a price but no qty, so it is FP,FN rather than TP; row 2 has no extraction at
        // all, so it is FN.
        assertEquals(Map.of(1, List.of(FP, FN), 2, List.of(FN)), result.getGroupResults().stream()
                .filter(r -> r.getEvaluationType() == StatisticsEvaluationType.VALUE_BASED)
                .collect(Collectors.toMap(r -> r.getGold().getTabNumber(), ElementResult::getResultTypes)));
    }

    @Test
    void initWithoutOutputDirFails() {
        // Without outputDir, init fails with a NullPointerException carrying this message.
        NullPointerException error = assertThrows(NullPointerException.class,
                () -> LifecycleEventExecutor.getInstance().executeInit(new IeStatisticsCalculator(), Map.of()));
        assertEquals("Output Dir was not configured for Statistics Calculator", error.getMessage());
    }

    /**
     * Groups the result types of one evaluation type by field name. An unmatched extraction has a
     * gold with an empty name, so the extracted name is used instead.
     */
    private static Map<String, List<List<ResultType>>> fieldTypes(IeDocumentResult result, StatisticsEvaluationType type) {
        Map<String, List<List<ResultType>>> types = new HashMap<>();
        for (FieldResult r : result.getResults()) {
            if (r.getEvaluationType() == type) {
                String name = r.getGold().getName().isEmpty() ? r.getExtracted().getName() : r.getGold().getName();
                types.computeIfAbsent(name, k -> new ArrayList<>()).add(r.getResultTypes());
            }
        }
        types.values().forEach(l -> l.sort(Comparator.comparing(Object::toString)));
        return types;
    }

    /**
     * Row order in the reports isn't pinned, so lines are compared as a set.
     */
    private static Set<String> lines(Path file) throws IOException {
        return Set.copyOf(Files.readAllLines(file));
    }
}
