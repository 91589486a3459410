/*
 * Builds a square count table comparing gold classification labels with extracted labels and
 * writes it as CSV. print collects the distinct non-empty labels once and passes that same set to
 * getHeader and, for each gold label, to printRecord, so rows and columns both follow the set's
 * iteration order. Each row starts with a gold label. Each following cell counts label results
 * that have that gold label and that column's extracted label, and whose result types include TP
 * or FP.
 */
package com.dorsadex.vds.sdk.nlp.component.statistics.printer;

import com.dorsadex.vds.sdk.api.annotation.Api;
import com.dorsadex.vds.sdk.api.annotation.Experimental;
import com.dorsadex.vds.sdk.nlp.component.statistics.model.ClassificationDocumentResult;
import com.dorsadex.vds.sdk.nlp.component.statistics.model.ResultType;
import com.dorsadex.vds.sdk.nlp.component.util.PrinterUtils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVPrinter;
import org.apache.commons.lang3.ArrayUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Prints confusion matrix, showing on horizontal labels of extracted, and on vertical labels of gold
 */
@Api
@Experimental
public class ConfusionMatrixCSVPrinter implements StatisticsPrinter<ClassificationDocumentResult> {
    private static final Logger logger = LoggerFactory.getLogger(ConfusionMatrixCSVPrinter.class);

    private static final String DEFAULT_FILE_NAME = "confusion-matrix-statistics.csv";

    private final static String HEADER_SEPARATOR = "Gold \\ Extracted";

    @Override
    public void print(Collection<ClassificationDocumentResult> results, Path output) {
        Path statisticsFilePath = PrinterUtils.getPathToFile(output, getFileName());
        // Computed before the file is opened because the header depends on it. With no labels, the
        // file holds only the separator cell and no rows.
        Set<String> labelNames = getLabelNames(results);

        try (CSVPrinter printer = new CSVPrinter(Files.newBufferedWriter(statisticsFilePath, StandardCharsets.UTF_8,
                StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING),
                CSVFormat.RFC4180.withHeader(getHeader(labelNames)))) {

            // An IOException on one row is logged, and the remaining rows still print.
            labelNames.forEach(goldValue -> {
                try {
                    printRecord(results, labelNames, goldValue, printer);
                } catch (IOException e) {
                    logger.error("Could not write per field statistics record.", e);
                }
            });

        } catch (IOException e) {
            logger.error("Could not write per field statistics.", e);
        }
    }

    /**
     * Prints confusion matrix for Gold and Extracted values
     *
     * @param results     document results of processing pipeline
     * @param labelNames  set of labels
     * @param goldValue   name of label
     * @param printer     Writer for CSV file
     */
    protected void printRecord(Collection<ClassificationDocumentResult> results, Set<String> labelNames,
                               String goldValue, CSVPrinter printer) throws IOException {
        List<String> recordList = new ArrayList<>();
        recordList.add(goldValue);

        // Results whose only types are TN or FN are not counted. Example: three results with gold
        // A, extracted A and type TP, plus one with gold A, extracted B and type FP, give {A=3,
        // B=1} for row A.
        Map<String, Long> statisticsMap = results.stream()
                .map(ClassificationDocumentResult::getLabels)
                .flatMap(Collection::stream)
                .filter(labelResult -> CollectionUtils.containsAny(labelResult.getResultTypes(), Arrays.asList(ResultType.TP, ResultType.FP))
                        && goldValue.equals(labelResult.getGold().getLabel()))
                .collect(Collectors.groupingBy(labelResult -> labelResult.getExtracted().getLabel(), Collectors.counting()));

        // Cells are filled by walking labelNames rather than the map. Labels with no matches get
        // 0, and extracted labels outside the set, such as the empty string, are dropped.
        for (String labelName: labelNames) {
            recordList.add(statisticsMap.getOrDefault(labelName, 0L).toString());
        }

        printer.printRecord(recordList);
    }

    /**
     * Returns a set of label names
     *
     * @param results document results of processing pipeline
     * @return Set of label names
     */
    private Set<String> getLabelNames(Collection<ClassificationDocumentResult> results) {
        // Gold and extracted labels both feed the set, so a label seen on only one side still gets
        // a row and a column.
        Set<String> labelNames = results.stream()
                .map(ClassificationDocumentResult::getLabels)
                .flatMap(Collection::stream)
                .map(labelResult -> {
                    String goldValue = labelResult.getGold().getLabel();
                    String extractedValue = labelResult.getExtracted().getLabel();
                    return Arrays.asList(goldValue, extractedValue);
                })
                .flatMap(Collection::stream)
                .collect(Collectors.toSet());

        // No row or column is made for the empty label.
        labelNames.remove("");

        return labelNames;
    }

    /**
     * Returns output file name to which statistics results are printed
     *
     * @return file name
     */
    protected String getFileName() {
        return DEFAULT_FILE_NAME;
    }

    /**
     * Returns header for file format printing
     *
     * @return an array of header fields
     */
    protected String[] getHeader(Set<String> fields) {
        // The separator fills the top-left cell above the gold column. The labels follow in the
        // same set order that printRecord uses for its cells.
        return (String[]) ArrayUtils.addAll(new String[]{HEADER_SEPARATOR}, fields.toArray());
    }
}
