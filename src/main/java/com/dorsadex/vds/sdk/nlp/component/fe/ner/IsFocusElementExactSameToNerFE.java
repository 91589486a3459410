/*
 * Tags the focus elements inside a search element whose trimmed text equals the trimmed text of a
 * named entity it covers, using that entity's type. onInit registers the lookups and creates the
 * multimap, and onDocumentStart fills it for each document. extract builds features from it, and
 * onDocumentComplete clears it. With the flag on, an entity that is the earliest of its type in
 * the whole document is tagged with a prefix instead.
 */
package com.dorsadex.vds.sdk.nlp.component.fe.ner;

import com.google.common.collect.Multimap;
import com.google.common.collect.TreeMultimap;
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
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Feature extractor.
 * <p>
 * Accepts {@link Element} type to search within. Then, for each FOCUS
 * element in the Document, extracts a Feature named by the NER type
 * if the <code>searchClass</code> element covering it has the same text as a NER mention it covers.
 * <pre>
 * Example:
 * IsFocusElementExactSameToNerFE<Section, Token> fe = new IsFocusElementExactSameToNerFE<>(Section.class, false);
 * This feature will be extracted for the elements with type Token only if their section text is exactly the same as a mention of type PER.
 * </pre>
 */
@Api
@Experimental
@DependsOn(NamedEntity.class)
@FeatureName(IsFocusElementExactSameToNerFE.FEATURE_NAME)
public class IsFocusElementExactSameToNerFE<SEARCH extends Element, FOCUS extends Element> implements FeatureExtractor<FOCUS> {

    public static final String FEATURE_NAME = "FSTN";

    /**
     * Placed before the entity type when the matched entity is the first of its type in the
     * document, giving for example FSTN_1stInDoc_PER_Section.
     */
    private static final String FIRST_NER_IN_DOCUMENT_FEATURE = "1stInDoc_";

    private final Class<SEARCH> searchClass;

    /**
     * When false, getFirstNers is skipped and every match uses the plain type.
     */
    private final boolean isFistNerInDoc;

    /**
     * TreeMultimap keeps the values for each key sorted and distinct. Two equal-text entities of
     * the same type in one search element therefore add one value, while a focus covered by
     * several matching search elements collects all of their types.
     */
    private transient Multimap<Position, String> featureMap;

    public IsFocusElementExactSameToNerFE(Class<SEARCH> searchClass, boolean isFistNerInDoc) {
        this.searchClass = searchClass;
        this.isFistNerInDoc = isFistNerInDoc;
    }

    @OnInit
    public void onInit(CacheBuilder cacheBuilder, Class<FOCUS> focusClass) {
        cacheBuilder.covered(NamedEntity.class, searchClass);
        cacheBuilder.covered(focusClass, searchClass);

        featureMap = TreeMultimap.create();
    }

    @OnDocumentStart
    public void onDocumentStart(Document document, Class<FOCUS> focusClass) {

        // Stays empty when the flag is off; it is read only when the flag is on.
        Set<NamedEntity> firstNers = new HashSet<>();
        if (isFistNerInDoc) {
            firstNers = getFirstNers(document);
        }

        for (Map.Entry<SEARCH, Collection<NamedEntity>> entry : document.findAllCovered(searchClass, NamedEntity.class).entrySet()) {
            SEARCH searchElement = entry.getKey();
            Collection<NamedEntity> ners = entry.getValue();
            List<FOCUS> focusElements = document.findCovered(focusClass, searchElement);
            // Both sides are trimmed before comparing, so a section " John Smith " matches an
            // entity whose text is "John Smith".
            String searchElementText = searchElement.getText().trim();
            for (NamedEntity ner : ners) {
                String nerText = ner.getText().trim();
                if (Objects.equals(searchElementText, nerText)) {
                    // A first-of-type entity adds only the prefixed value, not the plain type as
                    // well.
                    if (isFistNerInDoc && firstNers.contains(ner)) {
                        focusElements.forEach(f -> featureMap.put(Position.of(f), FIRST_NER_IN_DOCUMENT_FEATURE + ner.getType()));
                    } else {
                        focusElements.forEach(f -> featureMap.put(Position.of(f), ner.getType()));
                    }
                }
            }
        }
    }

    @Override
    public Collection<Feature> extract(Document document, FOCUS focusElement) {
        // For a position with no entries the multimap returns an empty collection, so the stream
        // yields no features.
        Collection<String> ners = featureMap.get(Position.of(focusElement));
        if (ners != null) {
            return ners.stream()
                    .map(n -> new Feature(String.join("_", FEATURE_NAME, n, searchClass.getSimpleName()), 1))
                    .collect(Collectors.toList());
        }
        return Collections.emptyList();
    }

    @OnDocumentComplete
    public void onDocumentComplete() {
        featureMap.clear();
    }

    /**
     * Groups every entity in the document by type and keeps the one with the lowest begin offset
     * from each group. For PER entities at 40 and 12 and an ORG entity at 5, the set holds the PER
     * at 12 and the ORG at 5.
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
