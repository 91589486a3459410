/*
 * Evaluates groups of named fields. Pairing through the base class scores each gold-extracted
 * group by summing per-field scores, and result types then require every named field to agree.
 * Unlike the single-field mapper, these results carry no reason.
 */
package com.dorsadex.vds.sdk.nlp.component.statistics.mapper;

import com.dorsadex.vds.sdk.api.annotation.Api;
import com.dorsadex.vds.sdk.api.annotation.Experimental;
import com.dorsadex.vds.sdk.nlp.component.statistics.StatisticsEvaluationType;
import com.dorsadex.vds.sdk.nlp.component.statistics.model.GroupFieldResult;
import com.dorsadex.vds.sdk.nlp.component.statistics.model.ResultType;
import com.dorsadex.vds.sdk.nlp.component.statistics.model.StatisticsField;
import com.dorsadex.vds.sdk.nlp.component.statistics.model.StatisticsGroupField;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@Api
@Experimental
public class GroupFieldResultMapper extends BaseFieldResultMapper<GroupFieldResult, StatisticsGroupField> {

    public GroupFieldResultMapper(StatisticsEvaluationType evaluationType) {
        super(evaluationType);
    }

    @Override
    protected Double getSimilarityScore(StatisticsGroupField goldField, StatisticsGroupField extractedField) {
        // Only keys of the gold group count: a gold key absent from the extracted group adds
        // nothing and extra extracted keys are ignored. So gold {a,b} against extracted {a,c}
        // scores only field a, and two exact position matches score 2.
        double score = 0;
        for (Map.Entry<String, StatisticsField> entry : goldField.getFields().entrySet()) {
            StatisticsField extracted = extractedField.getFields().get(entry.getKey());
            if (extracted != null) {
                score += getFieldScore(entry.getValue(), extracted);
            }
        }
        return score;
    }

    @Override
    protected GroupFieldResult buildResult(StatisticsGroupField goldField, StatisticsGroupField extractedField) {
        // mapResults passes at most one null, so replacing only the missing side is enough here.
        if (goldField == null) {
            goldField = StatisticsGroupField.EMPTY_FIELD;
        } else if (extractedField == null) {
            extractedField = StatisticsGroupField.EMPTY_FIELD;
        }
        return new GroupFieldResult.Builder().extracted(extractedField)
                .gold(goldField)
                .resultTypes(getResultType(goldField, extractedField))
                .evaluationType(evaluationType)
                .build();
    }

    private List<ResultType> getResultType(StatisticsGroupField gold, StatisticsGroupField extracted) {
        if (gold.equals(StatisticsGroupField.EMPTY_FIELD)) {
            return Collections.singletonList(ResultType.FP);
        } else if (extracted.equals(StatisticsGroupField.EMPTY_FIELD)) {
            return Collections.singletonList(ResultType.FN);
        }
        // The key-set check runs first, which guarantees that the lookup inside allMatch finds a
        // field for every gold key; a single unequal field makes the whole group FP plus FN.
        if (gold.getFields().keySet().equals(extracted.getFields().keySet())
                && gold.getFields().entrySet().stream().allMatch(e -> fieldEquals(e.getValue(), extracted.getFields().get(e.getKey())))) {
            return Collections.singletonList(ResultType.TP);
        } else {
            return Arrays.asList(ResultType.FP, ResultType.FN);
        }
    }
}
