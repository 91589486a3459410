/*
 * Shared core for extractors that flag a focus element when it overlaps a named entity that a
 * subclass selects inside each enclosing search element. onInit registers the covered and covering
 * lookups and creates the map. onDocumentStart walks every search element and asks
 * getSearchElementNers for its chosen entities. For each covered focus element it stores the types
 * of the chosen entities that cover it or lie inside it. extract turns those types into features,
 * and onDocumentComplete clears the map for the next document.
 */
package com.dorsadex.vds.sdk.nlp.component.fe.ner;

import com.google.common.collect.Sets;
import com.dorsadex.vds.sdk.api.annotation.Api;
import com.dorsadex.vds.sdk.api.annotation.Experimental;
import com.dorsadex.vds.sdk.api.nlp.annotation.OnDocumentComplete;
import com.dorsadex.vds.sdk.api.nlp.annotation.OnDocumentStart;
import com.dorsadex.vds.sdk.api.nlp.annotation.OnInit;
import com.dorsadex.vds.sdk.api.nlp.cache.CacheBuilder;
import com.dorsadex.vds.sdk.api.nlp.fe.Feature;
import com.dorsadex.vds.sdk.api.nlp.fe.FeatureExtractor;
import com.dorsadex.vds.sdk.api.nlp.model.Document;
import com.dorsadex.vds.sdk.api.nlp.model.Element;
import com.dorsadex.vds.sdk.api.nlp.model.NamedEntity;
import com.dorsadex.vds.sdk.nlp.component.util.Position;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Collectors;

@Api
@Experimental
public abstract class BaseNerInFocusElementFE<SEARCH extends Element, FOCUS extends Element>
        implements FeatureExtractor<FOCUS> {

    private final String featureName;

    private final Class<SEARCH> searchClass;

    /**
     * Maps a focus position to the entity types found for it in the current document. A focus
     * covered by several search elements keeps only the set from the last one processed, since put
     * replaces the earlier entry.
     */
    private transient Map<Position, Set<String>> featureMap;

    public BaseNerInFocusElementFE(String featureName, Class<SEARCH> searchClass) {
        this.featureName = featureName;
        this.searchClass = searchClass;
    }

    @OnInit
    public void init(CacheBuilder builder, Class<FOCUS> focusClass) {
        builder.covered(focusClass, searchClass);
        builder.covered(NamedEntity.class, searchClass);
        builder.covered(NamedEntity.class, focusClass);
        // The covering lookup lets a focus element that lies inside a longer entity, such as a
        // token within a multi-word name, be matched, not only entities that lie wholly inside it.
        builder.covering(focusClass, NamedEntity.class);

        featureMap = new TreeMap<>();
    }

    @OnDocumentStart
    public void onDocumentStart(final Document document, Class<FOCUS> focusClass) {

        Map<FOCUS, Collection<NamedEntity>> coveringNerMap = document.findAllCovering(focusClass, NamedEntity.class);
        Map<FOCUS, Collection<NamedEntity>> coveredNerMap = document.findAllCovered(focusClass, NamedEntity.class);

        Collection<SEARCH> searchElements = document.findAll(searchClass);

        searchElements.forEach(searchElement -> {
            Set<NamedEntity> searchElementNers = getSearchElementNers(document, searchElement);

            List<FOCUS> focusElements = document.findCovered(focusClass, searchElement);

            focusElements.forEach(focusElement -> {
                // Union of the entities that cover the focus and those it covers; the set drops an
                // entity that appears in both lists.
                Set<NamedEntity> focusNers = new HashSet<>();
                focusNers.addAll(coveringNerMap.getOrDefault(focusElement, Collections.emptySet()));
                focusNers.addAll(coveredNerMap.getOrDefault(focusElement, Collections.emptySet()));

                // Only entities the subclass picked for this search element count, and repeated
                // types collapse into one in the resulting set.
                Set<String> mentionTypes = Sets.intersection(searchElementNers, focusNers)
                        .stream()
                        .map(NamedEntity::getType)
                        .collect(Collectors.toSet());

                // Focus elements with no matching type get no entry, so extract returns an empty
                // list for them.
                if (!mentionTypes.isEmpty()) {
                    featureMap.put(Position.of(focusElement), mentionTypes);
                }
            });
        });
    }

    @Override
    public Collection<Feature> extract(Document document, FOCUS element) {
        Set<String> features = featureMap.get(Position.of(element));
        if (features != null) {
            // Each type becomes one feature of value 1, named by joining the feature name, the
            // type and the search class simple name with underscores; for example FNF, PER and
            // Section give FNF_PER_Section.
            return features.stream()
                    .map(t -> new Feature(
                            String.join("_", featureName, t, this.searchClass.getSimpleName()), 1))
                    .collect(Collectors.toList());
        }
        return Collections.emptyList();
    }

    @OnDocumentComplete
    public void onDocumentComplete() {
        featureMap.clear();
    }

    /**
     * Returns the entities of the search element that the subclass treats as relevant; only these
     * are intersected with each focus element's entities.
     */
    protected abstract Set<NamedEntity> getSearchElementNers(Document document, SEARCH searchElement);
}
