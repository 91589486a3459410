/*
 * Writes one CSV row for each label comparison in each classification document, putting a
 * document's gold label beside its extracted label. print opens the target file once, walks
 * documents and their label results in iteration order, and hands each result to printLabel along
 * with the shared printer. A row that fails to write is logged and skipped. A failure opening or
 * closing the file, or any other exception, ends the run and is logged.
 */
package com.dorsadex.vds.sdk.nlp.component.statistics.printer;

import com.dorsadex.vds.sdk.api.annotation.Api;
import com.dorsadex.vds.sdk.api.annotation.Experimental;
import com.dorsadex.vds.sdk.nlp.component.statistics.model.ClassificationDocumentResult;
import com.dorsadex.vds.sdk.nlp.component.statistics.model.LabelResult;
import com.dorsadex.vds.sdk.nlp.component.statistics.model.StatisticsLabel;
import com.dorsadex.vds.sdk.nlp.component.util.PrinterUtils;

import java.io.IOException;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Collection;
import java.util.stream.Collectors;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVPrinter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Prints Label gold vs extracted as csv file
 */
@Api
@Experimental
public class ClassificationGoldVsExtractedCSVPrinter implements StatisticsPrinter<ClassificationDocumentResult> {

    private static final Logger logger = LoggerFactory.getLogger(ClassificationGoldVsExtractedCSVPrinter.class);

    private static final String FILE_NAME = "FILE_NAME";
    private static final String GOLD_LABEL = "GOLD_LABEL";
    private static final String EXTRACTED_LABEL = "EXTRACTED_LABEL";
    private static final String RESULT = "RESULT";
    private static final String REASON = "REASON";
    private static final String SCORE = "SCORE";

    private static final String DEFAULT_FILE_NAME = "label-gold-vs-extracted.csv";

    private static final int FRACTION_DIGITS = 4;

    @Override
    public void print(Collection<ClassificationDocumentResult> results, Path output) {
        Path statisticsFilePath = PrinterUtils.getPathToFile(output, getFileName());

        // CREATE with TRUNCATE_EXISTING makes a rerun overwrite any earlier file rather than
        // append to it. The header from getHeader is written before the first record.
        try (CSVPrinter printer = new CSVPrinter(Files.newBufferedWriter(statisticsFilePath, StandardCharsets.UTF_8,
                StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING),
                CSVFormat.RFC4180.withHeader(getHeader()))) {

            results.forEach(documentResult -> {
                // The name is resolved once per document and repeated in every label row of that
                // document.
                String documentName = PrinterUtils.getDocumentName(documentResult);

                documentResult.getLabels().forEach(labelResult -> {
                    try {
                        // Catching per row keeps one unwritable row from stopping the rows after
                        // it.
                        printLabel(labelResult, documentName, printer);
                    } catch (IOException e) {
                        logger.error("Could not write gold vs extracted statistics label.", e);
                    }
                });
            });

        } catch (Exception e) {
            logger.error("Could not write gold vs extracted statistics.", e);
        }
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
     * Returns header for file format printing
     *
     * @return an array of header fields
     */
    protected String[] getHeader() {
        return new String[]{FILE_NAME, GOLD_LABEL, EXTRACTED_LABEL, RESULT, REASON, SCORE};
    }

    /**
     * Prints statistics for Label
     *
     * @param labelResult Statistics Label result
     * @param fileName    document name
     * @param printer     Writer for CSV file
     */
    protected void printLabel(LabelResult labelResult, String fileName, CSVPrinter printer) throws IOException {
        StatisticsLabel gold = labelResult.getGold();
        StatisticsLabel extracted = labelResult.getExtracted();

        // Values follow header order. Several result types share one cell, for example "TP,FP",
        // and the RFC4180 format quotes that cell because it contains the delimiter.
        printer.printRecord(
                fileName,
                gold.getLabel(),
                extracted.getLabel(),
                labelResult.getResultTypes().stream().map(Enum::name).collect(Collectors.joining(",")),
                labelResult.getReason().name(),
                getScore(extracted));
    }

    /**
     * Only the extracted label's score is printed; the gold score is never read.
     */
    private String getScore(StatisticsLabel label) {
        if (label.getScore() == null) {
            // A missing score is written as the literal undefined, so the column is never blank.
            return "undefined";
        }
        // HALF_UP to four places: 0.12345 becomes 0.1235, and 0.5 is padded to 0.5000.
        return label.getScore().setScale(FRACTION_DIGITS, RoundingMode.HALF_UP).toString();
    }
}
