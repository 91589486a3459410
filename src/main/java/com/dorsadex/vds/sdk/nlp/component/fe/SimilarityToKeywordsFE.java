package com.dorsadex.vds.sdk.nlp.component.fe;

import com.google.common.annotations.VisibleForTesting;
import com.dorsadex.vds.sdk.api.annotation.Api;
import com.dorsadex.vds.sdk.api.annotation.Experimental;
import com.dorsadex.vds.sdk.api.nlp.annotation.OnDocumentComplete;
import com.dorsadex.vds.sdk.api.nlp.annotation.OnDocumentStart;
import com.dorsadex.vds.sdk.api.nlp.annotation.OnInit;
import com.dorsadex.vds.sdk.api.nlp.fe.Feature;
import com.dorsadex.vds.sdk.api.nlp.fe.FeatureExtractor;
import com.dorsadex.vds.sdk.api.nlp.fe.annotation.FeatureName;
import com.dorsadex.vds.sdk.api.nlp.model.Document;
import com.dorsadex.vds.sdk.api.nlp.model.Element;

import java.lang.invoke.MethodHandles;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import utils.SimilarityUtilities;

/**
 * Returns feature with name as {@code SmlKwrds_${SIMILARITY_TYPE}_${IS_CASE_SENSITIVE}_${KEYWORD}}, where
 * {@code KEYWORD} is word from {@link #keywords} that has highest similarity with feature element's text.
 * {@code SIMILARITY_TYPE} is order of provided {@code similarityType} in {@link SimilarityUtilities.SimilarityType}
 * enum. {@code
 * IS_CASE_SENSITIVE} is
 * 1 if similarity is counted in case sensitive mode and 0 otherwise. The feature value is the similarity score.
 */
@Api
@Experimental
@FeatureName(SimilarityToKeywordsFE.FEATURE_NAME)
public class SimilarityToKeywordsFE<T extends Element> implements FeatureExtractor<T> {
    private static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

    public static final String FEATURE_NAME = "SmlKwrds";
    private static final String FEATURE_NAME_DELIMITER = "_";
    private final boolean isCaseSensitive;

    private final SimilarityUtilities.SimilarityType similarityType;
    /**
     * This field is not final because onInit replaces it with the filtered, normalized set.
     * Constructor contents are raw until onInit runs.
     */
    private Set<String> keywords;

    /**
     * The cache is keyed by normalized text, so elements with equal text share one computed
     * feature list within a document.
     */
    private transient Map<String, Collection<Feature>> textFeaturesCache;

    /**
     * @param keywords        list of words to be used as common part of feature names
     * @param isCaseSensitive if {@code true} then case sensitive similarity will be calculated
     */
    public SimilarityToKeywordsFE(List<String> keywords, boolean isCaseSensitive) {
        this(keywords, SimilarityUtilities.SimilarityType.Levenshtein, isCaseSensitive);
    }

    /**
     * @param keywords        list of words to be used as common part of feature names
     * @param similarityType  determines according to which algorithm similarity between words will be calculated
     * @param isCaseSensitive if {@code true} then case sensitive similarity will be calculated
     */
    public SimilarityToKeywordsFE(List<String> keywords, SimilarityUtilities.SimilarityType similarityType,
            boolean isCaseSensitive) {
        this.isCaseSensitive = isCaseSensitive;
        this.similarityType = similarityType;
        // The set removes exact duplicates now. Case duplicates collapse only after normalization
        // in onInit.
        this.keywords = new HashSet<>(keywords);
    }

    /**
     * Initializes internal {@code textFeaturesCache}.
     * <p>
     * Removes empty words in {@link #keywords}. If {@link #isCaseSensitive} is false,
     * keywords will be in lower case.
     */
    @OnInit
    public void onInit() {
        textFeaturesCache = new HashMap<>();
        keywords = keywords.stream()
                .filter(k -> !k.isEmpty())
                .map(this::normalizeText)
                .collect(Collectors.toSet());
    }

    /**
     * Stores in the {@code textFeaturesCache} map each text of each {@code focusClass} element as a key and
     * list of features as a value. Features are extracted in accordance with {@code similarityType}.
     *
     * @param document   {@link Document} to process
     * @param focusClass {@code FOCUS} annotation, to which features will be assigned
     */
    @OnDocumentStart
    public void onDocumentStart(Document document, Class<T> focusClass) {
        Collection<T> elements = document.findAll(focusClass);
        for (T element : elements) {
            String text = normalizeElementText(element);
            // computeIfAbsent computes similarity once per distinct normalized text in the
            // document.
            textFeaturesCache.computeIfAbsent(text, this::extractSimilarity);
        }
    }

    /**
     * Returns cached features for normalized {@code element} text, or extracts similarity features from the text if
     * {@code textFeaturesCache} map does not contain it.
     * Feature names look like 'SmlKwrds_0_1_foo' for keyword "foo" with similarity type of ordinal 0 in case
     * sensitive mode.
     *
     * @param document the document to process
     * @param element  the T element, to which features will be assigned
     * @return list of features for given {@code element}
     */
    @Override
    public Collection<Feature> extract(Document document, T element) {
        String text = normalizeElementText(element);
        Collection<Feature> features = textFeaturesCache.get(text);
        if (features != null) {
            return features;
        }
        logger.debug("Cache doesn't contain features for {}", element);
        // When the cache misses, the result is computed but not stored, so repeated misses
        // recompute it.
        return extractSimilarity(text);
    }

    /**
     * Deletes on document complete all captured data.
     */
    @OnDocumentComplete
    public void onDocumentComplete() {
        textFeaturesCache.clear();
    }

    /**
     * Extracts similarity features list for passed {@code text}. Returns at most one feature
     * {@link Feature Feature} for the keyword from {@link #keywords} with the highest positive similarity score,
     * coded as the following: 'SmlKwrds_0_1_foo' for the feature {@link #FEATURE_NAME}
     * {@code SmlKwrds}, similarity type ordinal {@code 0}, case sensitive {@code 1 (true)} and {@code foo}
     * keyword. The feature value is the similarity score.
     *
     * @param text {@code text}, for which similarities will be calculated
     */
    @VisibleForTesting
    Collection<Feature> extractSimilarity(String text) {
        List<Feature> features = new ArrayList<>();
        // Starting at 0 with a strict > test means only positive scores count. On ties, the
        // keyword seen first in set iteration order wins, and that order is not defined.
        double bestScore = 0;
        String bestMatch = "";

        for (String keyword : keywords) {
            double localScore = SimilarityUtilities.getSimilarityScore(keyword, text, similarityType);
            if (localScore > bestScore) {
                bestScore = localScore;
                bestMatch = keyword;
            }
        }

        // The result has no feature when no keyword scores above 0, or when the keyword set is
        // empty.
        if (bestScore > 0.0 && StringUtils.isNotEmpty(bestMatch)) {
            features.add(new Feature(getFeatureName(bestMatch), bestScore));
        }
        return features;
    }

    private String getFeatureName(String bestMatch) {
        // The ordinal ties feature names to enum declaration order. Reordering SimilarityType
        // renames features. For example, Levenshtein at ordinal 0 in insensitive mode with keyword
        // "foo" gives "SmlKwrds_0_0_foo".
        return String.join(FEATURE_NAME_DELIMITER, FEATURE_NAME, String.valueOf(similarityType.ordinal()),
                isCaseSensitive ? "1" : "0", bestMatch);
    }

    private String normalizeElementText(T element) {
        // The text is trimmed before case normalization, so cache keys ignore surrounding
        // whitespace.
        return normalizeText(element.getText().trim());
    }

    private String normalizeText(String text) {
        return isCaseSensitive ? text : text.toLowerCase();
    }

}
