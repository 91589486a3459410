package com.dorsadex.vds.sdk.nlp.component.fe;

import com.google.common.collect.Iterables;
import com.dorsadex.vds.sdk.api.annotation.Api;
import com.dorsadex.vds.sdk.api.annotation.Experimental;
import com.dorsadex.vds.sdk.api.nlp.annotation.OnInit;
import com.dorsadex.vds.sdk.api.nlp.cache.CacheBuilder;
import com.dorsadex.vds.sdk.api.nlp.fe.FeatureExtractor;
import com.dorsadex.vds.sdk.api.nlp.model.Document;
import com.dorsadex.vds.sdk.api.nlp.model.Element;

import java.util.Collection;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;

/**
 * Base class for feature extractors that look for {@code keywords} in an element covering or covered by the given
 * focus element.
 * <p>
 * Keywords and searched text are lower-cased unless the extractor works in case sensitive mode.
 *
 * @param <SEARCH> annotation class, that will be searched for matches
 * @param <FOCUS>  annotation class, that covers/covered by searched annotation and will be described by feature
 */
@Api
@Experimental
public abstract class BaseKeywordsInElementFE<SEARCH extends Element, FOCUS extends Element>
        implements FeatureExtractor<FOCUS> {
    private final Set<String> keywords;
    private final Class<SEARCH> searchClass;
    private final boolean isCaseSensitive;

    /**
     * @param keywords        the keywords to look for
     * @param searchClass     the annotation classes, that will be searched for substring occurrences
     * @param isCaseSensitive whether keywords should be matched case sensitive
     */
    public BaseKeywordsInElementFE(Collection<String> keywords, Class<SEARCH> searchClass, boolean isCaseSensitive) {
        this.searchClass = searchClass;
        this.isCaseSensitive = isCaseSensitive;
        // Keywords are normalized once here, so matching only has to normalize the searched text.
        // This relies on isCaseSensitive being assigned first, because normalizeText reads it.
        // Duplicates that differ only by case collapse into one keyword in insensitive mode.
        this.keywords = keywords.stream().map(this::normalizeText).collect(Collectors.toSet());
    }

    /**
     * Initializes cache between provided {@code focusClass} as a key and {@code searchClass} as a value.
     *
     * @param builder    the builder object to create cache details to pass data between document processing and results
     *                   construction
     * @param focusClass the annotation class, that covers/covered by searched annotation and will be described by
     *                   feature
     */
    @OnInit
    public void init(final CacheBuilder builder, final Class<FOCUS> focusClass) {
        // The covering cache between focus and search class backs the findCovering lookups in
        // getSearchElement.
        builder.covering(focusClass, searchClass);
    }

    protected Set<String> getKeywords() {
        return keywords;
    }

    protected Class<SEARCH> getSearchClass() {
        return searchClass;
    }

    @SuppressWarnings("unchecked")
    protected SEARCH getSearchElement(Document document, FOCUS focusElement) {
        SEARCH searchElement;
        // When the focus element is itself a SEARCH instance, its own text is searched and no
        // document lookup happens.
        if (searchClass.isAssignableFrom(focusElement.getClass())) {
            searchElement = (SEARCH) focusElement;
        } else {
            // A covering element is preferred. Covered elements are tried only when none covers
            // the focus element.
            Collection<SEARCH> searchElements = document.findCovering(searchClass, focusElement);
            if (CollectionUtils.isEmpty(searchElements)) {
                searchElements = document.findCovered(searchClass, focusElement);
            }
            // Only the first match is used, and the result is null when neither lookup finds
            // anything. Callers must handle null.
            searchElement = Iterables.getFirst(searchElements, null);
        }
        return searchElement;
    }

    protected String getText(SEARCH searchElement) {
        // The text is trimmed before normalization, so leading or trailing whitespace never
        // affects matching.
        String trimmedText = searchElement.getText().trim();
        return normalizeText(trimmedText);
    }

    protected String normalizeText(String text) {
        return isCaseSensitive ? text : text.toLowerCase();
    }

}
