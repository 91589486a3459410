package com.dorsadex.vds.sdk.nlp.component.fe;

import com.google.common.collect.Iterables;
import com.dorsadex.vds.nlp.uima.util.FeatureExtractorsUtils;
import com.dorsadex.vds.sdk.api.annotation.Api;
import com.dorsadex.vds.sdk.api.annotation.Experimental;
import com.dorsadex.vds.sdk.api.nlp.annotation.OnDocumentComplete;
import com.dorsadex.vds.sdk.api.nlp.annotation.OnDocumentStart;
import com.dorsadex.vds.sdk.api.nlp.annotation.OnInit;
import com.dorsadex.vds.sdk.api.nlp.cache.CacheBuilder;
import com.dorsadex.vds.sdk.api.nlp.fe.Feature;
import com.dorsadex.vds.sdk.api.nlp.fe.FeatureExtractor;
import com.dorsadex.vds.sdk.api.nlp.fe.annotation.FeatureName;
import com.dorsadex.vds.sdk.api.nlp.model.Content;
import com.dorsadex.vds.sdk.api.nlp.model.Document;
import com.dorsadex.vds.sdk.api.nlp.model.Element;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Extracts new feature with name {@code posIn_FOCUS_SEARCH_index} for each {@code FOCUS} element in document, where
 * {@code index} (starting from 0) is position of element in covering {@code SEARCH} element. For {@link Content} search
 * class feature name will look like this: {@code posIn_FOCUS_Content_index}.
 *
 * @param <SEARCH> annotation class, that will be searched to calculate feature value; may be {@code Content.class}
 * @param <FOCUS>  annotation class, to which features will be assigned
 */
@Api
@Experimental
@FeatureName(PositionInCoveringFE.FEATURE_NAME)
public class PositionInCoveringFE<SEARCH extends Element, FOCUS extends Element> implements FeatureExtractor<FOCUS> {
    public static final String FEATURE_NAME = "posIn";
    private final Class<FOCUS> focusClass;
    private final Class<SEARCH> searchClass;
    /**
     * This field is set in onDocumentStart and cleared in onDocumentComplete. It is only valid
     * while a document is being processed.
     */
    private transient Element content;

    /**
     * @param focusClass  class whose position inside the search element is calculated
     * @param searchClass class of the covering element in which the position is calculated
     */
    public PositionInCoveringFE(Class<FOCUS> focusClass, Class<SEARCH> searchClass) {
        this.focusClass = focusClass;
        this.searchClass = searchClass;
    }

    /**
     * Registers caches for {@code SEARCH} and {@code FOCUS} elements covering the processed focus class, and for
     * {@code SEARCH} elements covered by the {@code FOCUS} class.
     *
     * @param builder    the builder object to create cache details to pass data between document processing and results
     *                   construction
     * @param focusClass the focusing class
     */
    @OnInit
    public void init(final CacheBuilder builder, final Class<FOCUS> focusClass) {
        // The cache registrations mirror the lookups made in extract: search covering focus, FOCUS
        // covering focus, and search covered by FOCUS.
        builder.covering(focusClass, searchClass);
        builder.covering(focusClass, this.focusClass);
        builder.covered(this.focusClass, searchClass);
    }

    /**
     * Caches the first {@link Content} element of the document to {@link #content} variable, so that it is used as
     * search element when {@code SEARCH} class is {@link Content}.
     *
     * @param document the document to process
     */
    @OnDocumentStart
    public void onDocumentStart(Document document) {
        // This holds the first Content element, or null when the document has none. In that case
        // extract returns an empty list.
        content = Iterables.getFirst(document.findAll(Content.class), null);
    }

    /**
     * Returns collection of features for {@code focusElement}. The feature is named the following way:
     * <b>posIn_FOCUS_SEARCH_index=1.0</b>,
     * where {@code index} is calculated the following way:
     * <ul>
     * <li>gets {@code searchElement}:
     * <ul><li>if {@code SEARCH} class is {@link Content} --> gets {@link #content}</li>
     * <li>otherwise --> finds first element in document, that covers given {@code focusElement}</li>
     * </ul>
     * <li>determines refined focus element {@code refinedFocusElement} for given focus element {@code focusElement}
     * <ul><li>if {@code focusClass} is assignable from class of {@code focusElement} --> use {@code focusElement}</li>
     * <li>otherwise --> find first {@code FOCUS} element in document, that covers {@code focusElement}</li>
     * </ul>
     * <li>if {@code searchElement} or {@code refinedFocusElement} is null --> return empty list
     * <li>get all {@code FOCUS} elements covered by {@code searchElement}
     * <li>{@code index} is position of {@code refinedFocusElement} among them
     * </ul>
     *
     * @param document     the document to which focusElement belongs
     * @param focusElement the element to process
     * @return collection of features, coded into new {@link Feature Feature} objects
     */
    @Override
    public Collection<Feature> extract(Document document, FOCUS focusElement) {
        Element searchElement = getSearchElement(document, focusElement);
        FOCUS refinedFocusElement = getRefinedFocusElement(document, focusElement);
        if (searchElement == null || refinedFocusElement == null) {
            return Collections.emptyList();
        }
        // The index comes from the order findCovered returns. If the refined focus element is not
        // among those elements, indexOf yields -1, and "-1" ends up in the feature name.
        List<FOCUS> focusElements = document.findCovered(focusClass, searchElement);
        return Collections.singletonList(new Feature(
                FeatureExtractorsUtils.createFeatureName(new String[]{FEATURE_NAME, focusClass.getSimpleName(),
                        searchClass.getSimpleName(), String.valueOf(focusElements.indexOf(refinedFocusElement))}),
                1.0));
    }

    private Element getSearchElement(Document document, FOCUS focusElement) {
        Element searchElement;
        // This check is true for Content and for any supertype of Content, including Element
        // itself. In those cases the whole-document content is used, with no covering lookup.
        if (searchClass.isAssignableFrom(Content.class)) {
            searchElement = content;
        } else {
            // Only the first covering search element is used. Null here suppresses the feature.
            searchElement = Iterables.getFirst(document.findCovering(searchClass, focusElement), null);
        }
        return searchElement;
    }

    private FOCUS getRefinedFocusElement(Document document, FOCUS focusElement) {
        FOCUS refinedFocusElement;
        // When the given element already is a FOCUS instance, it is used directly. Otherwise the
        // first covering FOCUS element stands in for it.
        if (focusClass.isAssignableFrom(focusElement.getClass())) {
            refinedFocusElement = focusElement;
        } else {
            refinedFocusElement = Iterables.getFirst(document.findCovering(focusClass, focusElement), null);
        }
        return refinedFocusElement;
    }

    @OnDocumentComplete
    public void onDocumentComplete() {
        content = null;
    }
}
