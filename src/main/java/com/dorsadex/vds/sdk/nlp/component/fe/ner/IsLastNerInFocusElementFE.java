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
 * if the FOCUS element contains last {@link NamedEntity}
 * of certain type within any of <code>searchClass</code> elements.
 * <pre>
 * Example:
 * IsLastNerInFocusElementFE<Section, Token> fe = new IsLastNerInFocusElementFE<>(Section.class);
 * This feature will be extracted for the elements with type Token, only if the token is the last in the section and it is a mention of type PER.
 * </pre>
 */

@Api
@Experimental
@DependsOn(NamedEntity.class)
@FeatureName(IsLastNerInFocusElementFE.FEATURE_NAME)
public class IsLastNerInFocusElementFE<SEARCH extends Element, FOCUS extends Element> extends BaseNerInFocusElementFE<SEARCH, FOCUS> {

    /**
     * This is the name the extractor is registered under. Each feature it emits is named
     * LNIFA_type_SearchClassSimpleName.
     */
    public static final String FEATURE_NAME = "LNIFA";

    public IsLastNerInFocusElementFE(Class<SEARCH> searchClass) {
        super(FEATURE_NAME, searchClass);
    }

    @Override
    protected Set<NamedEntity> getSearchElementNers(Document document, SEARCH searchElement) {
        // Keeps, for each entity type in the search element, the entity with the largest begin. On
        // a tie, maxBy keeps the one met last.
        Map<String, Optional<NamedEntity>> groupedElements = document.findCovered(NamedEntity.class, searchElement).stream()
                .collect(Collectors.groupingBy(NamedEntity::getType, Collectors.maxBy(Comparator.comparingInt(Element::getBegin))));
        // Every group built by groupingBy has at least one element, so each Optional holds a
        // value.
        return groupedElements.values().stream().map(Optional::get).collect(Collectors.toSet());
    }

}
