/*
 * Pairs gold elements with extracted ones by scoring fields on position, text or value.
 * createMappingResult scores every gold-extracted combination through the subclass hook
 * getSimilarityScore. mapBySimilarity then turns that score table into one-to-one pairs and leaves
 * the rest as unmatched golds and extracteds. getFieldScore and fieldEquals hold the per-field
 * scoring and equality rules, both steered by the evaluation type given at construction, and
 * subclasses reuse them when building results.
 */
package com.dorsadex.vds.sdk.nlp.component.statistics.mapper;

import com.google.common.collect.ImmutableTable;
import com.google.common.collect.Table;
import com.dorsadex.vds.nlp.similarity.StringSimilarityUtils;
import com.dorsadex.vds.sdk.api.annotation.Api;
import com.dorsadex.vds.sdk.api.annotation.Experimental;
import com.dorsadex.vds.sdk.nlp.component.statistics.StatisticsEvaluationType;
import com.dorsadex.vds.sdk.nlp.component.statistics.model.ElementResult;
import com.dorsadex.vds.sdk.nlp.component.statistics.model.StatisticsElement;
import com.dorsadex.vds.sdk.nlp.component.statistics.model.StatisticsField;

import java.util.Comparator;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

@Api
@Experimental
public abstract class BaseFieldResultMapper<T extends ElementResult<E>, E extends StatisticsElement> extends BaseResultMapper<T, E> {

    protected StatisticsEvaluationType evaluationType;

    protected BaseFieldResultMapper(StatisticsEvaluationType evaluationType) {
        this.evaluationType = evaluationType;
    }

    @Override
    protected MappingResult<E> createMappingResult(List<E> goldFields, List<E> extractedFields) {
        // With either list empty no pair can exist, so the else branch just copies both lists into
        // the unmatched sets; the HashSets collapse equal elements.
        if (!goldFields.isEmpty() && !extractedFields.isEmpty()) {
            ImmutableTable.Builder<E, E, Double> tableBuilder = new ImmutableTable.Builder<>();
            for (E goldField : goldFields) {
                for (E extractedField : extractedFields) {
                    // Builds the full cross product, so n golds and m extracteds cost n*m score
                    // calls; Guava's build fails with IllegalArgumentException if the same
                    // gold-extracted pair is put twice, as happens when an equal element repeats
                    // in either list.
                    tableBuilder.put(goldField, extractedField, getSimilarityScore(goldField, extractedField));
                }
            }
            return mapBySimilarity(tableBuilder.build());
        } else {
            MappingResult<E> result = new MappingResult<>();
            result.getExtracted().addAll(extractedFields);
            result.getGolds().addAll(goldFields);
            return result;
        }
    }

    /**
     * Greedy matching visits cells from the highest score down and pairs a cell only if its gold
     * and extracted are both still in the unmatched sets. With (g1,e1)=0.9, (g2,e1)=0.8 and
     * (g2,e2)=0.3, g1 takes e1 first, (g2,e1) is skipped because e1 is gone, and g2 then pairs
     * with e2.
     */
    protected MappingResult<E> mapBySimilarity(Table<E, E, Double> table) {
        MappingResult<E> result = new MappingResult<>();
        Comparator<Table.Cell<E, E, Double>> comparator = Comparator.comparingDouble(Table.Cell::getValue);
        result.getGolds().addAll(table.rowKeySet());
        result.getExtracted().addAll(table.columnKeySet());
        table.cellSet().stream().sorted(comparator.reversed()).forEach(cell -> {
            if (result.getGolds().contains(cell.getRowKey()) && result.getExtracted().contains(cell.getColumnKey())) {
                result.getExtracted().remove(cell.getColumnKey());
                result.getGolds().remove(cell.getRowKey());
                result.getResult().put(cell.getRowKey(), cell.getColumnKey());
            }
        });
        return result;
    }

    protected Double getFieldScore(StatisticsField goldField, StatisticsField extractedField) {
        if (evaluationType == StatisticsEvaluationType.POSITION_BASED) {
            // Gold 10..20 against extracted 12..19 gives a difference of 2+1=3 and a score of
            // about 0.33, while identical spans skip the division and score 1.
            int difference = Math.abs(goldField.getBegin() - extractedField.getBegin()) + Math.abs(goldField.getEnd() - extractedField.getEnd());
            double score = 1;
            if (difference != 0) {
                score = (double) 1 / difference;
            }
            return score;
        }
        String gold = goldField.getValue();
        String extracted = extractedField.getValue();
        if (evaluationType == StatisticsEvaluationType.TEXT_BASED) {
            gold = goldField.getText();
            extracted = extractedField.getText();
        }
        return StringSimilarityUtils.levenshtein(gold, extracted);
    }

    protected boolean fieldEquals(StatisticsField gold, StatisticsField extracted) {
        return fieldEquals(gold, extracted, evaluationType);
    }

    protected abstract Double getSimilarityScore(E goldField, E extractedField);

    public static boolean fieldEquals(StatisticsField gold, StatisticsField extracted, StatisticsEvaluationType evaluationType) {
        // The sentinel check comes first, so an EMPTY_FIELD equals only another EMPTY_FIELD and
        // never a real field that shares its offsets, text or value.
        if (gold.equals(StatisticsField.EMPTY_FIELD) || extracted.equals(StatisticsField.EMPTY_FIELD)) {
            return gold.equals(extracted);
        }
        if (evaluationType == StatisticsEvaluationType.POSITION_BASED) {
            return gold.getBegin() == extracted.getBegin() && gold.getEnd() == extracted.getEnd();
        }
        if (evaluationType == StatisticsEvaluationType.TEXT_BASED) {
            return StringUtils.equals(gold.getText(), extracted.getText());
        }
        return StringUtils.equals(gold.getValue(), extracted.getValue());
    }
}
