/*
 * Runs the classification statistics calculator end to end. Init through LifecycleEventExecutor
 * supplies outputDir, process turns each document into a ClassificationDocumentResult, and
 * calculate over all results writes the reports of the registered printers into that directory.
 * The required order is init, then process per document, then calculate. A document that carries a
 * gold label but no model labels makes process throw.
 */
package com.dorsadex.vds.sdk.nlp.component.statistics;

import com.dorsadex.vds.nlp.uima.model.lifecycle.LifecycleEventExecutor;
import com.dorsadex.vds.nlp.uima.util.AutoMLDocumentFactory.AutoMLDocument;
import com.dorsadex.vds.sdk.api.exception.SdkException;
import com.dorsadex.vds.sdk.nlp.component.statistics.model.ClassificationDocumentResult;
import com.dorsadex.vds.sdk.nlp.component.statistics.printer.ClassificationGoldVsExtractedCSVPrinter;
import com.dorsadex.vds.sdk.nlp.component.statistics.printer.ClassificationPerLabelCSVPrinter;
import com.dorsadex.vds.sdk.nlp.component.statistics.printer.ConfusionMatrixCSVPrinter;
import com.dorsadex.vds.sdk.nlp.component.util.DocumentFactory;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class ClassificationStatisticsCalculatorTest {

    @Test
    void scoresTheTopLabelAgainstTheGoldLabelsAndWritesTheReports(@TempDir Path out) throws IOException {
        ClassificationStatisticsCalculator calculator = new ClassificationStatisticsCalculator()
                .printer(new ClassificationPerLabelCSVPrinter())
                .printer(new ClassificationGoldVsExtractedCSVPrinter())
                .printer(new ConfusionMatrixCSVPrinter());
        // Init must run first, because it sets the outputDir the printers write to.
        LifecycleEventExecutor.getInstance().executeInit(calculator, Map.of("outputDir", out.toString()));

        // The extracted label is the top-scoring one: doc1 has gold "invoice" and invoice scores
        // 0.7 against 0.2, which is a TP. doc2 has gold "receipt" but invoice scores 0.6 against
        // 0.3, which counts as FP for invoice and FN for receipt.
        ClassificationDocumentResult right = calculator.process(document("a/doc1", "invoice", "0.7", "0.2"));
        ClassificationDocumentResult wrong = calculator.process(document("a/doc2", "receipt", "0.6", "0.3"));
        calculator.calculate(List.of(right, wrong));

        // For invoice, TP=1 and FP=1 give P=1/2=0.5, R=1/1=1.0, F1=2·0.5·1.0/1.5≈0.667 and
        // A=1/2=0.5. Receipt has only FN=1, so P is reported as 1.0 while R, F1 and A are 0. Rows
        // are compared as a set because their order isn't pinned.
        assertEquals(Set.of("LABEL,TP,TN,FP,FN,P,R,F1,A", "invoice,1,0,1,0,0.5,1.0,0.6666666666666666,0.5",
                "receipt,0,0,0,1,1.0,0.0,0.0,0.0"), Set.copyOf(Files.readAllLines(out.resolve("per-label.csv"))));
        // FILE_NAME is the last segment of the id ("a/doc1" becomes "doc1"), and the score has
        // four decimals. "FP,FN" is quoted because it contains the CSV separator. The rows follow
        // document order.
        assertEquals(List.of("FILE_NAME,GOLD_LABEL,EXTRACTED_LABEL,RESULT,REASON,SCORE",
                "doc1,invoice,invoice,TP,EXTRACT_MODEL,0.7000", "doc2,receipt,invoice,\"FP,FN\",FAIL_MODEL,0.6000"),
                Files.readAllLines(out.resolve("label-gold-vs-extracted.csv")));
        // Rows are gold labels and columns are extracted labels, so the misclassified receipt
        // appears as 1 in the receipt row under the invoice column.
        assertEquals(Map.of("invoice", Map.of("invoice", "1", "receipt", "0"), "receipt", Map.of("invoice", "1", "receipt", "0")),
                confusionMatrix(out.resolve("confusion-matrix-statistics.csv")));
    }

    @Test
    void documentWithoutModelLabelsFails() {
        ClassificationStatisticsCalculator calculator = new ClassificationStatisticsCalculator();
        LifecycleEventExecutor.getInstance().executeInit(calculator, Map.of("outputDir", "out"));

        // The gold label comes from the meta tag, but no model label was added, so process throws
        // SdkException.
        assertThrows(SdkException.class, () -> calculator.process(
                DocumentFactory.createClassificationDocument("<html><head><meta name=\"label\" content=\"memo\"></head></html>", "x")));
    }

    /**
     * A document whose gold label is given, with the model's scores for "invoice" and "receipt".
     */
    private static AutoMLDocument document(String id, String gold, String invoiceScore, String receiptScore) {
        // createClassificationDocument takes the HTML, whose "label" meta tag carries the gold
        // label, and the plain text.
        AutoMLDocument document = (AutoMLDocument) DocumentFactory.createClassificationDocument(
                "<html><head><meta name=\"label\" content=\"" + gold + "\"></head><body>Total 12</body></html>", "Total 12");
        document.setId(id);
        // Both scores are set on every document, so the calculator chooses the top label between
        // two candidates.
        document.addLabel("receipt", new BigDecimal(receiptScore));
        document.addLabel("invoice", new BigDecimal(invoiceScore));
        return document;
    }

    private static Map<String, Map<String, String>> confusionMatrix(Path file) throws IOException {
        // Splitting on a plain comma works because the matrix cells hold only labels and counts
        // and nothing is quoted.
        List<String[]> rows = Files.readAllLines(file).stream().map(line -> line.split(",")).toList();
        assertEquals("Gold \\ Extracted", rows.get(0)[0]);
        Map<String, Map<String, String>> cells = new HashMap<>();
        for (String[] row : rows.subList(1, rows.size())) {
            for (int column = 1; column < row.length; column++) {
                // Each cell is keyed by its row's gold label and then by the extracted label in
                // the header cell of its column.
                cells.computeIfAbsent(row[0], k -> new HashMap<>()).put(rows.get(0)[column], row[column]);
            }
        }
        return cells;
    }
}
