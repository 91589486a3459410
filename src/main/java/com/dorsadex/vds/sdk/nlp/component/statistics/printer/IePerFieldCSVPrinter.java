/*
 * Supplies the field-level data for a per-field statistics table: the evaluation types and field
 * names found in the results, a count of field results for each result type, and the file name and
 * header. Counting runs over the plain field results of every document; group results are not
 * included.
 */
package com.dorsadex.vds.sdk.nlp.component.statistics.printer;

import com.dorsadex.vds.sdk.api.annotation.Api;
import com.dorsadex.vds.sdk.api.annotation.Experimental;
import com.dorsadex.vds.sdk.nlp.component.statistics.StatisticsEvaluationType;
import com.dorsadex.vds.sdk.nlp.component.statistics.model.ElementResult;
import com.dorsadex.vds.sdk.nlp.component.statistics.model.IeDocumentResult;
import com.dorsadex.vds.sdk.nlp.component.statistics.model.ResultType;
import com.dorsadex.vds.sdk.nlp.component.util.PrinterUtils;

import java.util.Collection;
import java.util.Set;

@Api
@Experimental
public class IePerFieldCSVPrinter extends BaseIePerFieldCSVPrinter {

    /**
     * Header of the first column, which holds the field name.
     */
    private static final String FIELD = "FIELD";
    private static final String DEFAULT_FILE_NAME = "per-field.csv";

    @Override
    protected Set<StatisticsEvaluationType> getDefinedEvaluationTypes(Collection<IeDocumentResult> results) {
        return PrinterUtils.getFieldEvaluationTypes(results);
    }

    @Override
    protected Set<String> getFieldNames(Collection<IeDocumentResult> results) {
        return PrinterUtils.getFieldNames(results);
    }

    /**
     * Counts field results across all documents whose evaluation type matches, whose gold or
     * extracted name is fieldName, and whose result types include resultType. A result that
     * carries two types is counted once for each: three matching results with types {X}, {X,Y} and
     * {Y} give 2 for X and 2 for Y.
     */
    @Override
    protected long getNumberOfFieldForResultType(Collection<IeDocumentResult> results, ResultType resultType, StatisticsEvaluationType evaluationType, String fieldName) {
        return results.stream()
                .map(IeDocumentResult::getResults)
                .flatMap(Collection::stream)
                .filter(fieldResult -> fieldResult.getEvaluationType().equals(evaluationType) && (fieldResult.getGold().getName().equals(fieldName) || fieldResult.getExtracted().getName().equals(fieldName)))
                .map(ElementResult::getResultTypes)
                .filter(type -> type.contains(resultType))
                .count();
    }

    @Override
    public String getFileName() {
        return DEFAULT_FILE_NAME;
    }

    @Override
    protected String[] getHeader() {
        return new String[]{FIELD, "TP", "TN", "FP", "FN", "P", "R", "F1", "A"};
    }
}
