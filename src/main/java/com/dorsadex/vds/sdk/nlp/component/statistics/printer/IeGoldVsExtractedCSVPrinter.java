/*
 * Writes one CSV row per field result, comparing the gold and extracted value of each document,
 * either into one file per evaluation type or into one file per field name. printPerField and
 * printForAllFields only build a target path and a filter over a document's field results, then
 * hand both to print. print opens the file, writes the header and calls printField for every
 * result the filter keeps. Write errors are logged rather than thrown, so a failed record is
 * skipped and the remaining records are still written.
 */
package com.dorsadex.vds.sdk.nlp.component.statistics.printer;

import com.dorsadex.vds.sdk.api.annotation.Api;
import com.dorsadex.vds.sdk.api.annotation.Experimental;
import com.dorsadex.vds.sdk.nlp.component.statistics.StatisticsEvaluationType;
import com.dorsadex.vds.sdk.nlp.component.statistics.model.FieldResult;
import com.dorsadex.vds.sdk.nlp.component.statistics.model.IeDocumentResult;
import com.dorsadex.vds.sdk.nlp.component.statistics.model.StatisticsField;
import com.dorsadex.vds.sdk.nlp.component.util.PrinterUtils;

import java.io.IOException;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.function.UnaryOperator;
import java.util.stream.Collectors;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVPrinter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Api
@Experimental
public class IeGoldVsExtractedCSVPrinter extends BaseIeGoldVsExtractedPrinter {

    private static final Logger logger = LoggerFactory.getLogger(IeGoldVsExtractedCSVPrinter.class);

    /**
     * Column header names; getHeader sets their order and printField must fill each record in that
     * same order, so changing one requires changing the other.
     */
    private static final String FILE_NAME = "FILE_NAME";
    private static final String NAME = "FIELD_NAME";
    private static final String GOLD = "GOLD";
    private static final String EXTRACTED = "EXTRACTED";
    private static final String RESULT = "RESULT";
    private static final String SCORE = "SCORE";
    private static final String REASON = "REASON";
    private static final String DEFAULT_FILE_NAME = "gold-vs-extracted.csv";

    /**
     * Scale used for the SCORE column, so a score of 0.87655 prints as 0.8766 under HALF_UP
     * rounding.
     */
    private static final int FRACTION_DIGITS = 4;

    /**
     * Writes one file per field name found in the results, named by joining the field name and
     * getFileName with a dash, e.g. amount-gold-vs-extracted.csv. A result is kept when its
     * evaluation type matches and either its gold or its extracted name equals the field, so a
     * field absent from the gold still appears in its file.
     */
    @Override
    protected void printPerField(Collection<IeDocumentResult> results, Path output, StatisticsEvaluationType evaluationType) {
        Set<String> fieldNames = PrinterUtils.getFieldNames(results);
        fieldNames.forEach(fieldName -> {
            Path path = PrinterUtils.getPathToFile(output, String.join("-", fieldName, getFileName()), evaluationType.name().toLowerCase());
            UnaryOperator<Collection<FieldResult>> filterFunction = fieldResults -> fieldResults.stream()
                    .filter(fieldResult -> fieldResult.getEvaluationType().equals(evaluationType) && (fieldResult.getGold().getName().equals(fieldName) || fieldResult.getExtracted().getName().equals(fieldName)))
                    .collect(Collectors.toList());
            print(results, path, filterFunction);
        });
    }

    /**
     * Writes every field result of the given evaluation type into a single file named by
     * getFileName alone.
     */
    @Override
    protected void printForAllFields(Collection<IeDocumentResult> results, Path output, StatisticsEvaluationType evaluationType) {
        Path path = PrinterUtils.getPathToFile(output, getFileName(), evaluationType.name().toLowerCase());
        UnaryOperator<Collection<FieldResult>> filterFunction = fieldResults -> fieldResults.stream()
                .filter(fieldResult -> fieldResult.getEvaluationType().equals(evaluationType))
                .collect(Collectors.toList());
        print(results, path, filterFunction);
    }

    /**
     * Reports the evaluation types found among plain field results, not group results.
     */
    @Override
    protected Set<StatisticsEvaluationType> getEvaluationTypes(Collection<IeDocumentResult> results) {
        return PrinterUtils.getFieldEvaluationTypes(results);
    }

    /**
     * Opens the file, truncating any earlier content, and the RFC 4180 format writes the header
     * first. Results are printed document by document in the iteration order of the collections.
     */
    protected void print(Collection<IeDocumentResult> results, Path path, UnaryOperator<Collection<FieldResult>> resultsFilter) {
        try {
            CSVPrinter printer = new CSVPrinter(Files.newBufferedWriter(path, StandardCharsets.UTF_8,
                    StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING),
                    CSVFormat.RFC4180.withHeader(getHeader()));
            // Closing the printer also closes the writer and flushes buffered rows; an IOException
            // while opening or closing reaches the outer catch and is logged.
            try (printer) {
                results.forEach(documentResult -> resultsFilter.apply(documentResult.getResults()).forEach(fieldResult -> {
                    // Errors of a single record are caught here so the loop goes on with the next
                    // result.
                    try {
                        printField(fieldResult, PrinterUtils.getDocumentName(documentResult), printer);
                    } catch (IOException ex) {
                        logger.error("Could not write gold vs extracted statistics record.", ex);
                    }
                }));
            }
        } catch (IOException ex) {
            logger.error("Could not write gold vs extracted statistics.", ex);
        }
    }

    protected String[] getHeader() {
        return new String[]{FILE_NAME, NAME, GOLD, EXTRACTED, RESULT, REASON, SCORE};
    }

    protected void printField(FieldResult fieldResult, String documentName, CSVPrinter printer) throws IOException {
        List<String> record = new ArrayList<>();
        record.add(documentName);
        StatisticsField gold = fieldResult.getGold();
        StatisticsField extracted = fieldResult.getExtracted();
        // Takes the name from the gold side unless it is the EMPTY_FIELD sentinel, compared by
        // identity, in which case the extracted side supplies it.
        record.add(gold != StatisticsField.EMPTY_FIELD ? gold.getName() : extracted.getName());
        record.add(getFieldResult(gold, fieldResult.getEvaluationType()));
        record.add(getFieldResult(extracted, fieldResult.getEvaluationType()));
        // Joins all result types of the comparison with commas, so two types A and B print as A,B
        // in one cell.
        record.add(fieldResult.getResultTypes().stream().map(Enum::name).collect(Collectors.joining(",")));
        record.add(fieldResult.getReason().name());
        // The score is taken from the extracted side only.
        record.add(getScore(extracted));
        printer.printRecord(record);
    }

    /**
     * Public and overridable so a subclass can change the base name of every file this printer
     * writes.
     */
    public String getFileName() {
        return DEFAULT_FILE_NAME;
    }

    /**
     * Returns the text undefined when the field has no score, instead of failing on setScale.
     */
    private String getScore(StatisticsField field) {
        if (field.getScore() == null) {
            return "undefined";
        }
        return field.getScore().setScale(FRACTION_DIGITS, RoundingMode.HALF_UP).toString();
    }
}
