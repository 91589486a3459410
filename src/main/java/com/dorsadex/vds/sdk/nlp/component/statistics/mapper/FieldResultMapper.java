/*
 * Classifies single fields. Pairing comes from the base class through getFieldScore, and
 * buildResult wraps each pair or leftover in a FieldResult that carries a reason and result types.
 * Missing sides are replaced by EMPTY_FIELD, so the classifiers compare against that sentinel
 * rather than against null.
 */
package com.dorsadex.vds.sdk.nlp.component.statistics.mapper;

import com.dorsadex.vds.sdk.api.annotation.Api;
import com.dorsadex.vds.sdk.api.annotation.Experimental;
import com.dorsadex.vds.sdk.nlp.component.statistics.StatisticsEvaluationType;
import com.dorsadex.vds.sdk.nlp.component.statistics.model.FieldResult;
import com.dorsadex.vds.sdk.nlp.component.statistics.model.ReasonType;
import com.dorsadex.vds.sdk.nlp.component.statistics.model.ResultType;
import com.dorsadex.vds.sdk.nlp.component.statistics.model.StatisticsField;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

@Api
@Experimental
public class FieldResultMapper extends BaseFieldResultMapper<FieldResult, StatisticsField> {

    public FieldResultMapper(StatisticsEvaluationType evaluationType) {
        super(evaluationType);
    }

    @Override
    protected Double getSimilarityScore(StatisticsField goldField, StatisticsField extractedField) {
        return getFieldScore(goldField, extractedField);
    }

    @Override
    protected FieldResult buildResult(StatisticsField goldField, StatisticsField extractedField) {
        if (goldField == null) {
            goldField = StatisticsField.EMPTY_FIELD;
        }
        if (extractedField == null) {
            extractedField = StatisticsField.EMPTY_FIELD;
        }
        return new FieldResult.Builder().extracted(extractedField)
                .gold(goldField)
                .reason(getReason(goldField, extractedField))
                .resultTypes(getResultType(goldField, extractedField))
                .evaluationType(evaluationType)
                .build();
    }

    /**
     * Either side missing counts as FAIL_MODEL; otherwise the reason depends on whether the fields
     * are equal under the evaluation type and on whether the extracted text equals its own value.
     */
    private ReasonType getReason(StatisticsField gold, StatisticsField extracted) {
        if (extracted.equals(StatisticsField.EMPTY_FIELD) || gold.equals(StatisticsField.EMPTY_FIELD)) {
            return ReasonType.FAIL_MODEL;
        }

        if (fieldEquals(gold, extracted)) {
            // Text equal to value gives the MODEL variant and any difference gives the RULES
            // variant: a matching pair with text "12" and value "12" is EXTRACT_MODEL, and a
            // mismatching one with text "twelve" and value "12" is FAIL_RULES.
            if (StringUtils.equals(extracted.getText(), extracted.getValue())) {
                return ReasonType.EXTRACT_MODEL;
            } else {
                return ReasonType.EXTRACT_RULES;
            }
        } else {
            if (StringUtils.equals(extracted.getText(), extracted.getValue())) {
                return ReasonType.FAIL_MODEL;
            } else {
                return ReasonType.FAIL_RULES;
            }
        }
    }

    public List<ResultType> getResultType(StatisticsField gold, StatisticsField extracted) {
        return getResultTypes(gold, extracted, evaluationType);
    }

    /**
     * Static entry for callers without a mapper instance; both overloads delegate to
     * getResultTypes.
     */
    public static List<ResultType> getResultType(StatisticsField gold, StatisticsField extracted, StatisticsEvaluationType evaluationType) {
        return getResultTypes(gold, extracted, evaluationType);
    }

    private static List<ResultType> getResultTypes(StatisticsField gold,
                                                   StatisticsField extracted,
                                                   StatisticsEvaluationType evaluationType) {
        // A missing gold is checked first, so EMPTY_FIELD on both sides also yields FP.
        if (gold.equals(StatisticsField.EMPTY_FIELD)) {
            return Collections.singletonList(ResultType.FP);
        } else if (extracted.equals(StatisticsField.EMPTY_FIELD) || StringUtils.isEmpty(extracted.getValue())) {
            return Collections.singletonList(ResultType.FN);
        } else if (fieldEquals(extracted, gold, evaluationType)) {
            return Collections.singletonList(ResultType.TP);
        } else {
            return Arrays.asList(ResultType.FP, ResultType.FN);
        }
    }
}
