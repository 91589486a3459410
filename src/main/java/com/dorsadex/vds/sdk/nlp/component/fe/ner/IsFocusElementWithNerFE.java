/*
 * Gives each focus element the types of all named entities inside the search element that covers
 * it, whether or not the focus itself overlaps any entity. onInit registers the lookups and
 * creates the map. onDocumentStart builds one feature list per search element and points each
 * covered focus at it. extract returns that list, and onDocumentComplete clears the map. With the
 * flag on, a type whose entity is the earliest of its type in the document is emitted with a
 * prefix.
 */
package com.dorsadex.vds.sdk.nlp.component.fe.ner;

import com.dorsadex.vds.sdk.api.annotation.Api;
import com.dorsadex.vds.sdk.api.annotation.Experimental;
import com.dorsadex.vds.sdk.api.nlp.annotation.DependsOn;
import com.dorsadex.vds.sdk.api.nlp.annotation.OnDocumentComplete;
import com.dorsadex.vds.sdk.api.nlp.annotation.OnDocumentStart;
import com.dorsadex.vds.sdk.api.nlp.annotation.OnInit;
import com.dorsadex.vds.sdk.api.nlp.cache.CacheBuilder;
import com.dorsadex.vds.sdk.api.nlp.fe.Feature;
import com.dorsadex.vds.sdk.api.nlp.fe.FeatureExtractor;
import com.dorsadex.vds.sdk.api.nlp.fe.annotation.FeatureName;
import com.dorsadex.vds.sdk.api.nlp.model.Document;
import com.dorsadex.vds.sdk.api.nlp.model.Element;
import com.dorsadex.vds.sdk.api.nlp.model.NamedEntity;
import com.dorsadex.vds.sdk.nlp.component.util.Position;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Feature extractor.
 * <p>
 * Accepts {@link Element} type to search within. Then, for each FOCUS
 * element in the Document, extracts a Feature with a String value of the NER type
 * if the FOCUS element contains NER mention which is covered by <code>searchClass</code>
 * <pre>
 * Example:
 * IsFocusElementWithNerFE<Section, Token> fe = new IsFocusElementWithNerFE<>(Section.class, false);
 * This feature will be extracted for the elements with type Token only if the token is contained within the section with the mention of type PER (for example).
 * </pre>
 */
@Api
@Experimental
@DependsOn(NamedEntity.class)
@FeatureName(IsFocusElementWithNerFE.FEATURE_NAME)
public class IsFocusElementWithNerFE<SEARCH extends Element, FOCUS extends Element> implements FeatureExtractor<FOCUS> {

    public static final String FEATURE_NAME = "FWN";

    private static final String FIRST_NER_IN_DOCUMENT_FEATURE = "1stInDoc_";

    private final Class<SEARCH> searchClass;

    private final boolean isFistNerInDoc;

    /**
     * Maps a focus position to its ready-built features, and all focus elements of one search
     * element share the same list instance. Because this is a HashMap filled with put, a focus
     * covered by several search elements keeps the list of the last one iterated.
     */
    private transient Map<Position, List<Feature>> featureMap;

    public IsFocusElementWithNerFE(Class<SEARCH> searchClass, boolean isFistNerInDoc) {
        this.searchClass = searchClass;
        this.isFistNerInDoc = isFistNerInDoc;
    }

    @OnInit
    public void onInit(CacheBuilder builder, Class<FOCUS> focusClass) {
        builder.covered(NamedEntity.class, searchClass);
        builder.covered(focusClass, searchClass);

        featureMap = new HashMap<>();
    }

    @OnDocumentStart
    public void onDocumentStart(final Document document, Class<FOCUS> focusClass) {

        Set<NamedEntity> firstNers = new HashSet<>();
        if (isFistNerInDoc) {
            firstNers = getFirstNers(document);
        }

        Map<SEARCH, Collection<NamedEntity>> covered = document.findAllCovered(searchClass, NamedEntity.class);

        for (Map.Entry<SEARCH, Collection<NamedEntity>> entry : covered.entrySet()) {
            SEARCH searchElement = entry.getKey();
            Collection<NamedEntity> ners = entry.getValue();

            // The set collapses repeated types, so three PER entities yield one feature. With the
            // flag on, a section holding both the first PER and a later PER gives both
            // 1stInDoc_PER and PER.
            Set<String> nerTypes = new HashSet<>();
            for (NamedEntity ner : ners) {
                if (isFistNerInDoc && firstNers.contains(ner)) {
                    nerTypes.add(FIRST_NER_IN_DOCUMENT_FEATURE + ner.getType());
                } else {
                    nerTypes.add(ner.getType());
                }
            }
            // For example, type PER in a Section gives FWN_PER_Section with value 1.
            List<Feature> searchFeatures = nerTypes.stream()
                    .map(n -> new Feature(String.join("_", FEATURE_NAME, n, searchClass.getSimpleName()), 1))
                    .collect(Collectors.toList());

            List<FOCUS> focusElements = document.findCovered(focusClass, searchElement);
            // Every covered focus element gets these features, even one that lies outside all
            // entities.
            focusElements.forEach(f -> featureMap.put(Position.of(f), searchFeatures));
        }
    }

    @Override
    public Collection<Feature> extract(Document document, FOCUS focusElement) {
        Collection<Feature> features = featureMap.get(Position.of(focusElement));
        // Positions that were never stored return an empty list.
        return features != null ? features : Collections.emptyList();
    }

    @OnDocumentComplete
    public void onDocumentComplete() {
        featureMap.clear();
    }

    /**
     * Returns the earliest-beginning entity of each type across the whole document; sorting each
     * group and limiting it to 1 keeps exactly one entity per type.
     */
    private Set<NamedEntity> getFirstNers(Document document) {

        return document.findAll(NamedEntity.class).stream()
                .collect(Collectors.groupingBy(NamedEntity::getType))
                .values().stream()
                .flatMap(v -> v.stream()
                        .sorted(Comparator.comparingInt(Element::getBegin))
                        .limit(1))
                .collect(Collectors.toSet());
    }

}
