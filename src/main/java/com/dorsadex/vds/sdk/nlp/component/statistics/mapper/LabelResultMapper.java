/*
 * Evaluates labels by exact label text instead of by similarity scores. createMappingResult first
 * pairs golds and extracteds that carry the same label, then pairs the leftovers with each other
 * in map iteration order, and only what remains after that is unmatched. buildResult fills missing
 * sides with EMPTY_LABEL and attaches result types and a reason that depend only on label
 * equality.
 */
package com.dorsadex.vds.sdk.nlp.component.statistics.mapper;

import com.google.common.base.Objects;
import com.dorsadex.vds.sdk.api.annotation.Api;
import com.dorsadex.vds.sdk.api.annotation.Experimental;
import com.dorsadex.vds.sdk.nlp.component.statistics.model.LabelResult;
import com.dorsadex.vds.sdk.nlp.component.statistics.model.ReasonType;
import com.dorsadex.vds.sdk.nlp.component.statistics.model.ResultType;
import com.dorsadex.vds.sdk.nlp.component.statistics.model.StatisticsLabel;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

@Api
@Experimental
public class LabelResultMapper extends BaseResultMapper<LabelResult, StatisticsLabel> {

    @Override
    protected MappingResult<StatisticsLabel> createMappingResult(List<StatisticsLabel> golds, List<StatisticsLabel> extracts) {
        Map<String, StatisticsLabel> goldMap = labelsToMap(golds);
        Map<String, StatisticsLabel> extractedMap = labelsToMap(extracts);

        MappingResult<StatisticsLabel> result = new MappingResult<>();
        Iterator<Map.Entry<String, StatisticsLabel>> iterator = goldMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, StatisticsLabel> entry = iterator.next();
            // Removing from both maps as pairs are found leaves goldMap and extractedMap holding
            // only the unmatched labels for the next steps.
            StatisticsLabel extracted = extractedMap.remove(entry.getKey());
            if (extracted != null) {
                result.getResult().put(entry.getValue(), extracted);
                iterator.remove();
            }
        }

        // Leftovers are paired regardless of label, so they become FP plus FN. With golds A, B, C
        // and extracted B, D, B pairs with B, D pairs with whichever of A or C the map yields
        // first, and the other gold remains as an FN.
        Iterator<StatisticsLabel> goldIterator = goldMap.values().iterator();
        Iterator<StatisticsLabel> extractedIterator = extractedMap.values().iterator();
        while (goldIterator.hasNext() && extractedIterator.hasNext()) {
            result.getResult().put(goldIterator.next(), extractedIterator.next());
        }

        // At most one of these loops adds anything, since the pairing loop stopped when one side
        // ran out.
        while (goldIterator.hasNext()) {
            result.getGolds().add(goldIterator.next());
        }
        while (extractedIterator.hasNext()) {
            result.getExtracted().add(extractedIterator.next());
        }
        return result;
    }

    @Override
    protected LabelResult buildResult(StatisticsLabel gold, StatisticsLabel extracted) {
        if (gold == null) {
            gold = StatisticsLabel.EMPTY_LABEL;
        }
        if (extracted == null) {
            extracted = StatisticsLabel.EMPTY_LABEL;
        }
        return new LabelResult.Builder().extracted(extracted)
                .gold(gold)
                .resultTypes(getResultTypes(gold, extracted))
                .reason(getReason(gold, extracted))
                .build();
    }

    /**
     * TN arises only when both sides equal EMPTY_LABEL, which mapResults never produces because it
     * passes at most one null.
     */
    public static List<ResultType> getResultTypes(StatisticsLabel gold, StatisticsLabel extracted) {
        if (gold.equals(StatisticsLabel.EMPTY_LABEL) && extracted.equals(StatisticsLabel.EMPTY_LABEL)) {
            return Collections.singletonList(ResultType.TN);
        } else if (gold.equals(StatisticsLabel.EMPTY_LABEL)) {
            return Collections.singletonList(ResultType.FP);
        } else if (extracted.equals(StatisticsLabel.EMPTY_LABEL)) {
            return Collections.singletonList(ResultType.FN);
        } else if (Objects.equal(gold.getLabel(), extracted.getLabel())) {
            return Collections.singletonList(ResultType.TP);
        } else {
            return Arrays.asList(ResultType.FP, ResultType.FN);
        }
    }

    /**
     * The reason looks only at label equality, and Objects.equal treats two null labels as equal.
     */
    private ReasonType getReason(StatisticsLabel gold, StatisticsLabel extracted) {
        if (Objects.equal(gold.getLabel(), extracted.getLabel())) {
            return ReasonType.EXTRACT_MODEL;
        } else {
            return ReasonType.FAIL_MODEL;
        }
    }

    /**
     * Blank labels are dropped, and for a repeated label the first occurrence wins, so neither
     * blanks nor duplicates reach the results.
     */
    private Map<String, StatisticsLabel> labelsToMap(List<StatisticsLabel> labels) {
        return labels.stream()
                .filter(label -> StringUtils.isNotBlank(label.getLabel()))
                .collect(Collectors.toMap(StatisticsLabel::getLabel, Function.identity(), (oldValue, newValue) -> oldValue));
    }
}
