package com.dorsadex.vds.sdk.nlp.component.statistics.printer;

import com.dorsadex.vds.sdk.api.annotation.Api;
import com.dorsadex.vds.sdk.api.annotation.Experimental;
import com.dorsadex.vds.sdk.nlp.component.statistics.model.ClassificationDocumentResult;
import com.dorsadex.vds.sdk.nlp.component.statistics.model.ElementResult;
import com.dorsadex.vds.sdk.nlp.component.statistics.model.ModelEvaluationResult;
import com.dorsadex.vds.sdk.nlp.component.statistics.model.ResultType;
import com.dorsadex.vds.sdk.nlp.component.util.PrinterUtils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVPrinter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Prints per Label information as csv file containing TP, TN, FP, FN, Precision, Recall, F1, Accuracy
 */
@Api
@Experimental
public class ClassificationPerLabelCSVPrinter implements StatisticsPrinter<ClassificationDocumentResult> {
    private static final Logger logger = LoggerFactory.getLogger(ClassificationPerLabelCSVPrinter.class);

    private static final String LABEL = "LABEL";
    private static final String TP = "TP";
    private static final String TN = "TN";
    private static final String FP = "FP";
    private static final String FN = "FN";
    private static final String P = "P";
    private static final String R = "R";
    private static final String F1 = "F1";
    private static final String A = "A";

    private static final String DEFAULT_FILE_NAME = "per-label.csv";

    @Override
    public void print(Collection<ClassificationDocumentResult> results, Path output) {
        // One file holds all labels, with no split by evaluation type.
        Path statisticsFilePath = PrinterUtils.getPathToFile(output, getFileName());

        try (CSVPrinter printer = new CSVPrinter(Files.newBufferedWriter(statisticsFilePath, StandardCharsets.UTF_8,
                StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING),
                CSVFormat.RFC4180.withHeader(getHeader()))) {

            // Labels come from a HashSet, so the row order is not fixed between runs.
            getLabelNames(results).forEach(labelName -> {
                try {
                    // A failed row is logged and skipped, and later labels are still written.
                    printRecord(results, labelName, printer);
                } catch (IOException e) {
                    logger.error("Could not write per label statistics record.", e);
                }
            });

        } catch (Exception e) {
            logger.error("Could not write per label statistics.", e);
        }
    }

    /**
     * Prints statistics of all document classifications for label - number of TP, TN, FP, FN, Precision, Recall, Accuracy
     *
     * @param results   document results of processing pipeline
     * @param labelName name of the labels
     * @param printer   Writer for CSV file
     */
    protected void printRecord(Collection<ClassificationDocumentResult> results,
                               String labelName, CSVPrinter printer) throws IOException {
        // TP, TN and FN are counted by the gold label name.
        long tp = getNumberOfGoldLabelsForResultType(results, ResultType.TP, labelName);
        long tn = getNumberOfGoldLabelsForResultType(results, ResultType.TN, labelName);
        // FP is counted by the extracted label name instead, because a false positive belongs to
        // the label that was wrongly predicted.
        long fp = getNumberOfExtractedLabelsForResultType(results, ResultType.FP, labelName);
        long fn = getNumberOfGoldLabelsForResultType(results, ResultType.FN, labelName);

        // The metrics come from these four counts; a label seen only as extracted still gets a
        // row, with zero TP, TN and FN.
        ModelEvaluationResult evaluationResultForLabel = PrinterUtils.calculateModelEvaluationMetrics(tp, tn, fp, fn);

        printer.printRecord(
                labelName,
                String.valueOf(tp),
                String.valueOf(tn),
                String.valueOf(fp),
                String.valueOf(fn),
                String.valueOf(evaluationResultForLabel.getPrecision()),
                String.valueOf(evaluationResultForLabel.getRecall()),
                String.valueOf(evaluationResultForLabel.getF1()),
                String.valueOf(evaluationResultForLabel.getAccuracy()));
    }

    /**
     * Returns number of gold labels with label name and result type
     *
     * @param results    document results of processing pipeline
     * @param resultType document classification result type (TP, TN, FN)
     * @param labelName  gold label value
     * @return number of result types by gold label name
     */
    protected long getNumberOfGoldLabelsForResultType(Collection<ClassificationDocumentResult> results,
                                                      ResultType resultType,
                                                      String labelName) {

        // The gold label must not be null, because equals is called on it; each label result
        // counts at most once even when it holds several result types.
        return results.stream()
                .map(ClassificationDocumentResult::getLabels)
                .flatMap(Collection::stream)
                .filter(labelResult -> labelResult.getGold().getLabel().equals(labelName))
                .map(ElementResult::getResultTypes)
                .filter(type -> type.contains(resultType))
                .count();
    }

    /**
     * Returns number of extracted labels with label name and result type
     *
     * @param results    document results of processing pipeline
     * @param resultType document classification result type (FP)
     * @param labelName  extracted label value
     * @return number of result types by extracted label name
     */
    protected long getNumberOfExtractedLabelsForResultType(Collection<ClassificationDocumentResult> results,
                                                           ResultType resultType,
                                                           String labelName) {

        // The extracted label must not be null, because equals is called on it.
        return results.stream()
                .map(ClassificationDocumentResult::getLabels)
                .flatMap(Collection::stream)
                .filter(labelResult -> labelResult.getExtracted().getLabel().equals(labelName))
                .map(ElementResult::getResultTypes)
                .filter(type -> type.contains(resultType))
                .count();
    }

    /**
     * Returns header for file format printing
     *
     * @return an array of header fields
     */
    protected String[] getHeader() {
        // Order must match the values written in printRecord.
        return new String[]{LABEL, TP, TN, FP, FN, P, R, F1, A};
    }

    /**
     * Returns output file name to which statistics results are printed
     *
     * @return file name
     */
    public String getFileName() {
        return DEFAULT_FILE_NAME;
    }

    /**
     * Returns a set of label names
     *
     * @param results document results of processing pipeline
     * @return Set of label names
     */
    private Set<String> getLabelNames(Collection<ClassificationDocumentResult> results) {
        Set<String> labelNames = new HashSet<>();

        results.stream()
                .map(ClassificationDocumentResult::getLabels)
                .flatMap(Collection::stream)
                .forEach(labelResult -> {
                    // Both gold and extracted names are collected, so labels that were only
                    // predicted still get a row.
                    labelNames.add(labelResult.getGold().getLabel());
                    labelNames.add(labelResult.getExtracted().getLabel());
                });

        // The empty string is dropped from the set, so there is no row for an empty label.
        labelNames.remove("");

        return labelNames;
    }
}
