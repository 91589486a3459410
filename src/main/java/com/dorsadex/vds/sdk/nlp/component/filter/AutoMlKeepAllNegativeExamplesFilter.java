/*
 * Builds the training elements for one search element: every focus element inside a chunk under it
 * (the gold elements), plus every other focus element whose normalized text is not similar to any
 * gold text. Texts are normalized by stripping whitespace and punctuation. Each remaining
 * candidate is then scored with normalized Levenshtein similarity against every gold value. Gold
 * and kept candidates are merged into one set, so duplicates collapse and no order is kept.
 */
package com.dorsadex.vds.sdk.nlp.component.filter;

import com.dorsadex.nlp.automl.chunking.Chunk;
import com.dorsadex.vds.nlp.similarity.StringSimilarityUtils;
import com.dorsadex.vds.sdk.api.annotation.Api;
import com.dorsadex.vds.sdk.api.annotation.Experimental;
import com.dorsadex.vds.sdk.api.nlp.filter.ElementFilter;
import com.dorsadex.vds.sdk.api.nlp.model.Document;
import com.dorsadex.vds.sdk.api.nlp.model.Element;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * For training use all gold elements and those not gold elements whose normalized value is not similar to any gold value
 */
@Api
@Experimental
public class AutoMlKeepAllNegativeExamplesFilter<S extends Element, F extends Element, C extends Chunk> implements ElementFilter<S, F> {

    /**
     * Removes every run of whitespace or punctuation, so "A-1 2" becomes "A12".
     */
    private static final Pattern NORMALIZATION_PATTERN = Pattern.compile("[\\s\\p{Punct}]+");
    private static final double DEFAULT_THRESHOLD = 0.9;

    /**
     * A candidate is dropped when its similarity to any gold value is at or above this value.
     */
    private final double threshold;

    private Class<F> focusClass;
    private Class<C> chunkClass;

    public AutoMlKeepAllNegativeExamplesFilter(Class<F> focusClass, Class<C> chunkClass) {
        this(focusClass, chunkClass, DEFAULT_THRESHOLD);
    }

    public AutoMlKeepAllNegativeExamplesFilter(Class<F> focusClass, Class<C> chunkClass, double threshold) {
        this.focusClass = focusClass;
        this.chunkClass = chunkClass;
        this.threshold = threshold;
    }

    @Override
    public Collection<F> filter(Document doc, S searchElement) {
        List<F> goldElements = getGoldElements(doc, searchElement);
        Set<String> goldValues = goldElements.stream()
                .map(Element::getText)
                .map(this::normalize)
                .collect(Collectors.toSet());

        // Gold elements are also covered by the search element and may be dropped here, but the
        // concatenation below adds them back.
        List<F> focusElements = getFocusElements(doc, searchElement).stream()
                .filter(f -> isDifferentThanGoldValue(goldValues, normalize(f.getText())))
                .collect(Collectors.toList());

        // Collecting to a set removes an element found both as gold and as a kept candidate.
        return Stream.concat(goldElements.stream(), focusElements.stream())
                .collect(Collectors.toSet());
    }

    protected String normalize(final String s) {
        return NORMALIZATION_PATTERN.matcher(s).replaceAll("");
    }

    /**
     * With no gold values, noneMatch on the empty stream returns true, so every focus element is
     * kept.
     */
    private boolean isDifferentThanGoldValue(Set<String> goldValues, final String value) {
        return goldValues.stream()
                .noneMatch(g -> StringSimilarityUtils.normalizedLevenshtein(g, value) >= threshold);
    }

    /**
     * A focus element inside two overlapping chunks is added twice here; the set built in filter
     * removes the repeat.
     */
    private List<F> getGoldElements(Document document, S searchElement) {
        Collection<C> chunks = document.findCovered(this.chunkClass, searchElement);
        List<F> goldElements = new ArrayList<>();
        for (C chunk : chunks) {
            List<F> goldTokens = document.findCovered(this.focusClass, chunk);
            goldElements.addAll(goldTokens);
        }
        return goldElements;
    }

    private List<F> getFocusElements(Document document, S searchElement) {
        return new ArrayList<>(document.findCovered(focusClass, searchElement));
    }

}
