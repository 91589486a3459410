/*
 * Turns a classification document into a per-document result by comparing the single top-scoring
 * predicted label with the gold labels. Both sides are first converted to StatisticsLabel values:
 * predictions keep their name and score, gold labels only their name. LabelResultMapper then pairs
 * the two lists into LabelResult entries. A document that has no predicted labels throws
 * SdkException instead of producing a result, so one failed model run stops processing of that
 * document.
 */
package com.dorsadex.vds.sdk.nlp.component.statistics;

import com.dorsadex.vds.sdk.api.annotation.Api;
import com.dorsadex.vds.sdk.api.annotation.Experimental;
import com.dorsadex.vds.sdk.api.exception.SdkException;
import com.dorsadex.vds.sdk.api.nlp.model.ClassificationDocument;
import com.dorsadex.vds.sdk.api.nlp.model.GoldLabel;
import com.dorsadex.vds.sdk.api.nlp.model.Label;
import com.dorsadex.vds.sdk.nlp.component.statistics.mapper.LabelResultMapper;
import com.dorsadex.vds.sdk.nlp.component.statistics.model.ClassificationDocumentResult;
import com.dorsadex.vds.sdk.nlp.component.statistics.model.LabelResult;
import com.dorsadex.vds.sdk.nlp.component.statistics.model.StatisticsLabel;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

@Api
@Experimental
public class ClassificationStatisticsCalculator extends BaseStatisticsCalculator<ClassificationDocument,
        ClassificationDocumentResult, ClassificationStatisticsCalculator> {

    /**
     * One mapper instance is created with the calculator and reused for every document it
     * processes.
     */
    private LabelResultMapper labelResultMapper = new LabelResultMapper();

    @Override
    public ClassificationDocumentResult process(ClassificationDocument document) {
        Collection<Label> labels = document.findLabels();
        if (labels.isEmpty()) {
            throw new SdkException("Labels are missing due to model failure for document:" + document.getId());
        }
        // Only the highest-scoring label counts as the prediction; orElse(null) cannot be reached
        // because the empty case threw above. On equal scores max keeps the first of the tied
        // labels met in iteration order.
        List<StatisticsLabel> extracted = convertExtractedFields(Collections.singletonList(labels.stream().max(Comparator.comparing(Label::getScore)).orElse(null)));
        // Gold labels may be absent, and the mapper then receives an empty gold list next to the
        // one predicted label.
        List<StatisticsLabel> golds = convertGoldFields(document.findAll(GoldLabel.class));

        // Gold comes first and prediction second, which is the order the mapper expects.
        List<LabelResult> fieldResults = labelResultMapper.mapResults(golds, extracted);

        return new ClassificationDocumentResult.Builder()
                .documentId(document.getId())
                .labels(fieldResults)
                .build();
    }

    private List<StatisticsLabel> convertExtractedFields(Collection<Label> extracted) {
        return extracted.stream().map(l -> new StatisticsLabel.Builder()
                .label(l.getName())
                .score(l.getScore()).build()).collect(Collectors.toList());
    }

    /**
     * Gold labels carry no score, so the builder leaves it unset, unlike the extracted side.
     */
    private List<StatisticsLabel> convertGoldFields(Collection<GoldLabel> gold) {
        return gold.stream().map(l -> new StatisticsLabel.Builder()
                        .label(l.getName())
                        .build())
                .collect(Collectors.toList());
    }
}
