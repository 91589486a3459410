package com.dorsadex.vds.sdk.nlp.component.statistics.printer;

import com.dorsadex.vds.sdk.api.annotation.Api;
import com.dorsadex.vds.sdk.api.annotation.Experimental;
import com.dorsadex.vds.sdk.nlp.component.statistics.StatisticsEvaluationType;
import com.dorsadex.vds.sdk.nlp.component.statistics.model.IeDocumentResult;
import com.dorsadex.vds.sdk.nlp.component.statistics.model.ModelEvaluationResult;
import com.dorsadex.vds.sdk.nlp.component.statistics.model.ResultType;
import com.dorsadex.vds.sdk.nlp.component.util.PrinterUtils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVPrinter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base class for printers which prints number of TP, TN, FP, FN, Precision, Recall, Accuracy per each field for names entity recognition
 */
@Api
@Experimental
public abstract class BaseIePerFieldCSVPrinter implements StatisticsPrinter<IeDocumentResult> {
    private static final Logger logger = LoggerFactory.getLogger(BaseIePerFieldCSVPrinter.class);

    protected static final String TP = "TP";
    protected static final String TN = "TN";
    protected static final String FP = "FP";
    protected static final String FN = "FN";
    protected static final String P = "P";
    protected static final String R = "R";
    protected static final String F1 = "F1";
    protected static final String A = "A";

    @Override
    public void print(Collection<IeDocumentResult> results, Path output) {
        // Each evaluation type gets its own file, named from getFileName plus the lowercased type
        // name.
        Set<StatisticsEvaluationType> evaluationTypes = getDefinedEvaluationTypes(results);

        evaluationTypes.forEach(evaluationType -> {
            // The lowercased enum name keeps file names for different evaluation types apart, for
            // example value_based next to text_based.
            Path statisticsFilePath = PrinterUtils.getPathToFile(output, getFileName(), evaluationType.name().toLowerCase());

            // TRUNCATE_EXISTING replaces the previous run's file instead of appending to it; the
            // header row is written once when the printer is created.
            try (CSVPrinter printer = new CSVPrinter(Files.newBufferedWriter(statisticsFilePath, StandardCharsets.UTF_8,
                    StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING),
                    CSVFormat.RFC4180.withHeader(getHeader()))) {

                // getFieldNames is called again for every evaluation type, so the field rows are
                // recomputed for each file.
                getFieldNames(results).forEach(fieldName -> {
                    try {
                        // A failed row is logged and skipped, so later fields are still written
                        // and the file may be missing rows.
                        printer.printRecord(getRecordForPrinting(results, evaluationType, fieldName));
                    } catch (IOException e) {
                        logger.error("Could not write per field statistics record.", e);
                    }
                });

            } catch (IOException e) {
                // A failure to open or close one file is logged, and the remaining evaluation
                // types are still tried.
                logger.error("Could not write per field statistics.", e);
            }

        });
    }

    /**
     * Gets evaluation types that are set and written to results json
     *
     * @param results from document results of processing pipeline
     * @return Set of defined evaluation types
     */
    protected abstract Set<StatisticsEvaluationType> getDefinedEvaluationTypes(Collection<IeDocumentResult> results);

    /**
     * Gets all field names present in documents
     *
     * @param results document results of processing pipeline
     */
    protected abstract Set<String> getFieldNames(Collection<IeDocumentResult> results);

    /**
     * Gets field record for printing - calculates TP, TN, FP, FN, Precision, Recall, Accuracy
     *
     * @param results        document results of processing pipeline
     * @param evaluationType evaluation type by which field value is compared
     * @param fieldName      field name
     * @return record for printing
     */
    protected List<String> getRecordForPrinting(Collection<IeDocumentResult> results, StatisticsEvaluationType evaluationType, String fieldName) {
        // The four counts are taken separately for the same field and evaluation type, so each
        // call walks the results again.
        long tp = getNumberOfFieldForResultType(results, ResultType.TP, evaluationType, fieldName);
        long tn = getNumberOfFieldForResultType(results, ResultType.TN, evaluationType, fieldName);
        long fp = getNumberOfFieldForResultType(results, ResultType.FP, evaluationType, fieldName);
        long fn = getNumberOfFieldForResultType(results, ResultType.FN, evaluationType, fieldName);

        ModelEvaluationResult evaluationResultForField = PrinterUtils.calculateModelEvaluationMetrics(tp, tn, fp, fn);

        // Column order must match getHeader in subclasses: name, TP, TN, FP, FN, P, R, F1, A.
        return Arrays.asList(
                fieldName,
                String.valueOf(tp),
                String.valueOf(tn),
                String.valueOf(fp),
                String.valueOf(fn),
                String.valueOf(evaluationResultForField.getPrecision()),
                String.valueOf(evaluationResultForField.getRecall()),
                String.valueOf(evaluationResultForField.getF1()),
                String.valueOf(evaluationResultForField.getAccuracy()));
    }

    /**
     * Returns header for file format printing
     *
     * @return an array of header fields
     */
    protected abstract String[] getHeader();

    /**
     * Returns number of a field for defined calculation method (TP, TN, FP, FN)
     *
     * @param results        document results of processing pipeline
     * @param resultType     TP, TN, FP or FN
     * @param evaluationType evaluation type by which field value is compared
     * @param fieldName      field name
     * @return number of fields for calculation method
     */
    protected abstract long getNumberOfFieldForResultType(Collection<IeDocumentResult> results,
                                                          ResultType resultType,
                                                          StatisticsEvaluationType evaluationType,
                                                          String fieldName);

    /**
     * Returns output file name to which statistics results are printed
     *
     * @return file name
     */
    protected abstract String getFileName();

}
