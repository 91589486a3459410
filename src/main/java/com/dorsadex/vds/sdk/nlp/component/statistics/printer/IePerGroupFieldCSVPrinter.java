/*
 * Supplies the group-level data for a per-group statistics table: the evaluation types and group
 * names found in the results, a count of group results for each result type, and the file name and
 * header. Counting runs over the group results of every document, not over plain field results.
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
public class IePerGroupFieldCSVPrinter extends BaseIePerFieldCSVPrinter {

    /**
     * Header of the first column, which holds the group name.
     */
    private static final String GROUP = "GROUP";
    private static final String DEFAULT_FILE_NAME = "per-group.csv";

    @Override
    protected Set<StatisticsEvaluationType> getDefinedEvaluationTypes(Collection<IeDocumentResult> results) {
        return PrinterUtils.getGroupFieldEvaluationTypes(results);
    }

    @Override
    protected Set<String> getFieldNames(Collection<IeDocumentResult> results) {
        return PrinterUtils.getGroupFieldNames(results);
    }

    /**
     * Counts group results across all documents whose evaluation type matches, whose gold or
     * extracted name is the group name, and whose result types include resultType. A result
     * carrying several types counts toward each of them; results with types {X} and {X,Y} give 2
     * for X and 1 for Y.
     */
    @Override
    protected long getNumberOfFieldForResultType(Collection<IeDocumentResult> results, ResultType resultType, StatisticsEvaluationType evaluationType, String fieldName) {
        return results.stream()
                .map(IeDocumentResult::getGroupResults)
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
        return new String[]{GROUP, "TP", "TN", "FP", "FN", "P", "R", "F1", "A"};
    }
}
