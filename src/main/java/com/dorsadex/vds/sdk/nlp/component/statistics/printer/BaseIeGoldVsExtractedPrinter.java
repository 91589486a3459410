package com.dorsadex.vds.sdk.nlp.component.statistics.printer;

import com.dorsadex.vds.sdk.api.annotation.Api;
import com.dorsadex.vds.sdk.api.annotation.Experimental;
import com.dorsadex.vds.sdk.nlp.component.statistics.StatisticsEvaluationType;
import com.dorsadex.vds.sdk.nlp.component.statistics.model.IeDocumentResult;
import com.dorsadex.vds.sdk.nlp.component.statistics.model.StatisticsField;

import java.nio.file.Path;
import java.util.Collection;
import java.util.Set;

/**
 * Base class for printers which print gold vs extracted info for names entity recognition
 */
@Api
@Experimental
public abstract class BaseIeGoldVsExtractedPrinter
        implements StatisticsPrinter<IeDocumentResult> {

    /**
     * Defaults to false, so unless filePerField(true) is called every evaluation type is written
     * through printForAllFields.
     */
    protected boolean filePerField = false;

    /**
     * Tells to make separate file per each field or append all results to one file
     *
     * @param value separate file per field if true, otherwise all results are appended to one file
     * @return an instance of printer
     */
    public BaseIeGoldVsExtractedPrinter filePerField(boolean value) {
        // Returns this so the call can be chained right after construction; the flag is read again
        // on each print call.
        filePerField = value;
        return this;
    }

    @Override
    public void print(Collection<IeDocumentResult> results, Path output) {
        // One output pass is made per evaluation type returned here, so an empty set means nothing
        // is printed.
        Set<StatisticsEvaluationType> evaluationTypes = getEvaluationTypes(results);

        // The flag is read once per print call, so all evaluation types of one call use the same
        // layout.
        if (filePerField) {
            evaluationTypes.forEach(evaluationType -> printPerField(results, output, evaluationType));
        } else {
            evaluationTypes.forEach(evaluationType -> printForAllFields(results, output, evaluationType));
        }
    }

    /**
     * Gets evaluation types
     *
     * @param results document results of processing pipeline
     * @return set of evaluation types
     */
    protected abstract Set<StatisticsEvaluationType> getEvaluationTypes(Collection<IeDocumentResult> results);

    /**
     * Prints gold vs extracted info per field
     *
     * @param results        document results of processing pipeline
     * @param output         directory where statistics is saved
     * @param evaluationType exact matching criteria
     */
    protected abstract void printPerField(Collection<IeDocumentResult> results, Path output,
                                          StatisticsEvaluationType evaluationType);

    /**
     * Prints gold vs extracted info for all fields
     *
     * @param results        document results of processing pipeline
     * @param output         directory where statistics is saved
     * @param evaluationType exact matching criteria
     */
    protected abstract void printForAllFields(Collection<IeDocumentResult> results, Path output,
                                              StatisticsEvaluationType evaluationType);

    /**
     * Returns field value by the type of comparison
     *
     * @param statisticsField StatisticsField object containing field value
     * @param evaluationType  evaluation type by which field value is compared
     * @return Field value based on its evaluation type
     */
    protected String getFieldResult(StatisticsField statisticsField,
                                    StatisticsEvaluationType evaluationType) {
        // A missing field, for example a gold field with no extracted match, yields null rather
        // than an exception.
        if (statisticsField == null) {
            return null;
        }

        // The evaluationType must not be null, since equals is called on it before any check.
        if (evaluationType.equals(StatisticsEvaluationType.VALUE_BASED)) {
            return statisticsField.getValue();
        } else if (evaluationType.equals(StatisticsEvaluationType.TEXT_BASED)) {
            return statisticsField.getText();
        } else if (evaluationType.equals(StatisticsEvaluationType.POSITION_BASED)) {
            // Position based output keeps the text too, so two fields with the same span but
            // different text still differ; for example "begin: 3  end: 8 text: Smith".
            return String.format("begin: %s  end: %s text: %s",
                    statisticsField.getBegin(), statisticsField.getEnd(), statisticsField.getText());
        }

        // Any evaluation type not handled above gives null, the same result as a missing field.
        return null;
    }
}
