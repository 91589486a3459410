package com.dorsadex.vds.sdk.nlp.component.fe.ner;

import com.dorsadex.vds.sdk.api.annotation.Api;
import com.dorsadex.vds.sdk.api.annotation.Experimental;
import com.dorsadex.vds.sdk.api.nlp.annotation.DependsOn;
import com.dorsadex.vds.sdk.api.nlp.fe.annotation.FeatureName;
import com.dorsadex.vds.sdk.api.nlp.model.Document;
import com.dorsadex.vds.sdk.api.nlp.model.Element;
import com.dorsadex.vds.sdk.api.nlp.model.NamedEntity;

import java.util.Comparator;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Indicator feature extractor.
 * <p>
 * Accepts {@link Element} types to search within. Then, for each FOCUS
 * element in the Document, extracts a Feature with a binary value
 * if the FOCUS element contains first {@link NamedEntity}
 * of certain type within any of <code>searchClass</code> elements.
 * <pre>
 * Example:
 * IsFirstNerInFocusElementFE<Section, Token> fe = new IsFirstNerInFocusElementFE<>(Section.class);
 * This feature will be extracted for the elements with type Token only if the token is the first in the section and it is a mention of type PER.
 * </pre>
 */

@Api
@Experimental
@DependsOn(NamedEntity.class)
@FeatureName(IsFirstNerInFocusElementFE.FEATURE_NAME)
public class IsFirstNerInFocusElementFE<SEARCH extends Element, FOCUS extends Element> extends BaseNerInFocusElementFE<SEARCH, FOCUS> {

    /**
     * This is the name the extractor is registered under. Each feature it emits is named
     * FNF_type_SearchClassSimpleName.
     */
    public static final String FEATURE_NAME = "FNF";

    public IsFirstNerInFocusElementFE(Class<SEARCH> searchClass) {
        super(FEATURE_NAME, searchClass);
    }

    @Override
    protected Set<NamedEntity> getSearchElementNers(Document document, SEARCH searchElement) {
        // Keeps, for each entity type in the search element, the entity with the smallest begin.
        // On a tie, minBy keeps the one met first.
        Map<String, Optional<NamedEntity>> groupedElements = document.findCovered(NamedEntity.class, searchElement).stream()
                .collect(Collectors.groupingBy(NamedEntity::getType, Collectors.minBy(Comparator.comparingInt(Element::getBegin))));
        // Every group built by groupingBy has at least one element, so each Optional holds a
        // value.
        return groupedElements.values().stream().map(Optional::get).collect(Collectors.toSet());
    }

}
