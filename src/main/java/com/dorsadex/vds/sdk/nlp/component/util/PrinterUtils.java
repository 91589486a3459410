package com.dorsadex.vds.sdk.nlp.component.util;

import com.dorsadex.vds.sdk.api.annotation.Api;
import com.dorsadex.vds.sdk.api.annotation.Experimental;
import com.dorsadex.vds.sdk.api.exception.SdkException;
import com.dorsadex.vds.sdk.api.nlp.statistics.DocumentResult;
import com.dorsadex.vds.sdk.nlp.component.statistics.StatisticsEvaluationType;
import com.dorsadex.vds.sdk.nlp.component.statistics.model.FieldResult;
import com.dorsadex.vds.sdk.nlp.component.statistics.model.GroupFieldResult;
import com.dorsadex.vds.sdk.nlp.component.statistics.model.IeDocumentResult;
import com.dorsadex.vds.sdk.nlp.component.statistics.model.ModelEvaluationResult;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * The class contains utility methods to work with text data and print evaluation results in a human-readable format.
 */
@Api
@Experimental
public final class PrinterUtils {

    /**
     * The default value if the score was not calculated
     */
    public static final String UNDEFINED_SCORE = "undefined";

    private PrinterUtils() {
    }

    /**
     * Builds path to an output file inside {@code rootOutputPath} and creates all necessary directories.
     * Can be used to resolve output paths for different types of data.
     *
     * @param rootOutputPath root directory to write output files
     * @param fileName       name of the output file without path
     * @param subFolders     directories inside root directory to distribute different types of output
     * @return full path to an output file with all necessary parent directories
     */
    public static Path getPathToFile(final Path rootOutputPath, final String fileName,
                                     final String... subFolders) {
        try {
            Path outputPath = rootOutputPath;
            for (String subFolder : subFolders) {
                outputPath = outputPath.resolve(subFolder);
            }
            // Directories are created before the file name is appended, so the returned file's
            // parent exists but the file itself is not created.
            return Files.createDirectories(outputPath).resolve(fileName);
        } catch (IOException e) {
            throw new SdkException(String.format("Could not get path to file %s", fileName), e);
        }
    }

    /**
     * Extracts document name without path from {@link DocumentResult}
     */
    public static String getDocumentName(final DocumentResult documentResult) {
        String documentId = documentResult.getDocumentId();
        // When the id contains no '/', lastIndexOf returns -1 and the whole id is returned.
        return documentId.substring(documentId.lastIndexOf('/') + 1);
    }

    /**
     * Extracts field names from document results
     */
    public static Set<String> getFieldNames(final Collection<IeDocumentResult> results) {
        Set<String> fieldCodes = new HashSet<>();
        results.stream()
                .map(IeDocumentResult::getResults)
                .flatMap(Collection::stream)
                .forEach(result -> {
                    // Both gold and extracted names are collected so fields found on only one side
                    // are still listed.
                    fieldCodes.add(result.getGold().getName());
                    fieldCodes.add(result.getExtracted().getName());
                });
        // An empty name is dropped from the set, since one side of a result may carry an empty
        // name.
        fieldCodes.remove("");

        return fieldCodes;
    }

    /**
     * Extracts group field names from document results
     */
    public static Set<String> getGroupFieldNames(final Collection<IeDocumentResult> results) {
        Set<String> groupFieldCodes = new HashSet<>();
        results.stream()
                .map(IeDocumentResult::getGroupResults)
                .flatMap(Collection::stream)
                .forEach(result -> {
                    groupFieldCodes.add(result.getGold().getName());
                    groupFieldCodes.add(result.getExtracted().getName());
                });
        // An empty name is dropped, as for plain fields.
        groupFieldCodes.remove("");

        return groupFieldCodes;
    }

    /**
     * Extracts field {@link StatisticsEvaluationType} from document results
     */
    public static Set<StatisticsEvaluationType> getFieldEvaluationTypes(final Collection<IeDocumentResult> results) {
        return results.stream()
                .map(IeDocumentResult::getResults)
                .flatMap(Collection::stream)
                .map(FieldResult::getEvaluationType)
                .collect(Collectors.toSet());
    }

    /**
     * Extracts group field {@link StatisticsEvaluationType} from document results
     */
    public static Set<StatisticsEvaluationType> getGroupFieldEvaluationTypes(final Collection<IeDocumentResult> results) {
        return results.stream()
                .map(IeDocumentResult::getGroupResults)
                .flatMap(Collection::stream)
                .map(GroupFieldResult::getEvaluationType)
                .collect(Collectors.toSet());
    }

    /**
     * Compute precision, recall, F1 and accuracy of model evaluation
     */
    public static ModelEvaluationResult calculateModelEvaluationMetrics(final long truePositive, final long trueNegative,
                                                                        final long falsePositive, final long falseNegative) {
        double precision;
        double recall;
        // With no true positives the ratios would be 0/0 when the matching error count is zero; an
        // empty case then counts as perfect (1), otherwise as 0.
        if (truePositive == 0) {
            precision = (falsePositive == 0) ? 1 : 0;
            recall = (falseNegative == 0) ? 1 : 0;
        } else {
            // Example: TP 8, FP 2, FN 4 gives precision 0.8 and recall 8/12, about 0.667.
            precision = (double) truePositive / (truePositive + falsePositive);
            recall = (double) truePositive / (truePositive + falseNegative);
        }
        double f1;
        // Guards the division below, whose denominator is zero only when both scores are zero.
        if (precision == 0 && recall == 0) {
            f1 = 0;
        } else {
            // Continuing the example: 2 * 0.8 * 0.667 / 1.467 is about 0.727.
            f1 = 2 * (precision * recall) / (precision + recall);
        }
        double accuracy;
        // All counts zero means nothing was evaluated; accuracy is then treated as perfect instead
        // of 0/0.
        if (truePositive == 0 && trueNegative == 0 && falsePositive == 0 && falseNegative == 0) {
            accuracy = 1;
        } else {
            // Example: TP 8, TN 6, FP 2, FN 4 gives 14/20 = 0.7.
            accuracy = (double) (truePositive + trueNegative) / (truePositive + trueNegative + falsePositive + falseNegative);
        }
        return new ModelEvaluationResult.Builder()
                .precision(precision)
                .recall(recall)
                .f1(f1)
                .accuracy(accuracy)
                .build();
    }
}
