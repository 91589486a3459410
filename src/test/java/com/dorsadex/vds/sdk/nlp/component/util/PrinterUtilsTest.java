/*
 * Tests PrinterUtils: the evaluation metrics with their rules for zero counts, document names
 * taken from IDs, and creation of nested output paths.
 */
package com.dorsadex.vds.sdk.nlp.component.util;

import com.dorsadex.vds.sdk.nlp.component.statistics.model.IeDocumentResult;
import com.dorsadex.vds.sdk.nlp.component.statistics.model.ModelEvaluationResult;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class PrinterUtilsTest {

    @Test
    void metricsFollowTheirFormulasAndTheZeroCountRules() {
        // The numbers fit the arguments read as true positives, true negatives, false positives
        // and false negatives. That gives precision 8/(8+2)=0.8, recall 8/(8+4), F1
        // 2·0.8·(2/3)/(0.8+2/3)=16/22, and accuracy (8+6)/20=0.7.
        assertMetrics(PrinterUtils.calculateModelEvaluationMetrics(8, 6, 2, 4), 0.8, 8.0 / 12, 16.0 / 22, 0.7);
        // With zero denominators, all zeros and only true negatives both give 1 everywhere. Only
        // false positives give precision 0 but recall 1, and one false positive plus one false
        // negative give 0 throughout.
        assertMetrics(PrinterUtils.calculateModelEvaluationMetrics(0, 0, 0, 0), 1, 1, 1, 1);
        assertMetrics(PrinterUtils.calculateModelEvaluationMetrics(0, 0, 3, 0), 0, 1, 0, 0);
        assertMetrics(PrinterUtils.calculateModelEvaluationMetrics(0, 2, 0, 0), 1, 1, 1, 1);
        assertMetrics(PrinterUtils.calculateModelEvaluationMetrics(0, 0, 1, 1), 0, 0, 0, 0);
    }

    @Test
    void documentNameDropsThePathAndOutputFoldersAreCreated(@TempDir Path dir) {
        // Only the last path segment of the document ID is kept, and an ID with no slash comes
        // back unchanged.
        assertEquals("a.html", PrinterUtils.getDocumentName(new IeDocumentResult.Builder().documentId("in/2020/a.html").build()));
        assertEquals("b", PrinterUtils.getDocumentName(new IeDocumentResult.Builder().documentId("b").build()));

        // The folder names are resolved in order under dir with the file name last, and the parent
        // folders are created.
        Path file = PrinterUtils.getPathToFile(dir, "per-field.csv", "value_based", "x");

        assertEquals(dir.resolve("value_based/x/per-field.csv"), file);
        assertTrue(Files.isDirectory(file.getParent()));
    }

    private static void assertMetrics(ModelEvaluationResult result, double p, double r, double f1, double a) {
        assertEquals(p, result.getPrecision(), 1e-9, "precision");
        assertEquals(r, result.getRecall(), 1e-9, "recall");
        assertEquals(f1, result.getF1(), 1e-9, "f1");
        assertEquals(a, result.getAccuracy(), 1e-9, "accuracy");
    }
}
