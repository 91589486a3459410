/*
 * Marks each focus element whose following tokens on the same line, up to the next named entity,
 * all start with an uppercase letter; the entity can optionally be limited to one type. onInit
 * registers the line-coverage lookups and builds the shared state, and onDocumentStart computes
 * the qualifying positions for the whole document. extract then answers each element from that
 * set, and onDocumentComplete empties it so the next document starts fresh. The set stays null
 * until onInit runs.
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
import com.dorsadex.vds.sdk.api.nlp.model.Line;
import com.dorsadex.vds.sdk.api.nlp.model.NamedEntity;
import com.dorsadex.vds.sdk.nlp.component.util.Position;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;

@Api
@Experimental
@DependsOn({Line.class, NamedEntity.class})
@FeatureName(AreFollowingTokensCapitalizedBeforeNerFE.FEATURE_NAME)
public class AreFollowingTokensCapitalizedBeforeNerFE<F extends Element> implements FeatureExtractor<F> {

    public static final String FEATURE_NAME = "AreAllFollowingTokensCapitalizedBeforeNerType";

    // When null, an entity of any type can be the next entity; otherwise only entities whose type
    // equals this value count.
    private String nerType;

    // Positions of the focus elements that qualify in the current document; being a TreeSet, it
    // compares Position values by their natural order.
    private transient Set<Position> featurePositions;

    private transient List<Feature> features;

    public AreFollowingTokensCapitalizedBeforeNerFE() {

    }

    public AreFollowingTokensCapitalizedBeforeNerFE(String nerType) {
        this.nerType = nerType;
    }

    @OnInit
    public void onInit(CacheBuilder builder, Class<F> focusClass) {
        builder.covered(focusClass, Line.class);
        builder.covered(NamedEntity.class, Line.class);

        featurePositions = new TreeSet<>();
        // A single immutable list holding the one feature with value 1, reused for every hit.
        features = Collections.singletonList(new Feature(FEATURE_NAME, 1D));
    }

    @OnDocumentStart
    public void onDocumentStart(Document document, Class<F> focusClass) {
        // Maps each line to the focus elements it covers; both relations were registered in
        // onInit.
        Map<Line, Collection<F>> linesMap = document.findAllCovered(Line.class, focusClass);

        for (Map.Entry<Line, Collection<F>> entry : linesMap.entrySet()) {
            Collection<NamedEntity> nersInLine = document.findCovered(NamedEntity.class, entry.getKey());

            for (F currentToken : entry.getValue()) {
                // Takes the first entity, in the line collection's order, that begins at or after
                // the focus element's end; when a type is set, this result is replaced by the
                // first such entity of that type.
                Optional<NamedEntity> nextNer = nersInLine.stream()
                        .filter(n -> n.getBegin() >= currentToken.getEnd()).findFirst();
                if (nerType != null) {
                    nextNer = nersInLine.stream().filter(n -> n.getBegin() >= currentToken.getEnd()
                            && nerType.equals(n.getType()))
                            .findFirst();
                }
                // In "Sam met Dr. Lee", with an entity on "Lee", "met" qualifies because only
                // "Dr." lies between it and the entity. "Sam" does not, because "met" is
                // lowercase.
                if (nextNer.isPresent() && tokensToNerAllCapitalized(currentToken, nextNer.get(), entry.getValue())) {
                    featurePositions.add(Position.of(currentToken));
                }
            }
        }
    }

    @Override
    public Collection<Feature> extract(Document document, F focusElement) {
        return featurePositions.contains(Position.of(focusElement)) ? features : Collections.emptyList();
    }

    @OnDocumentComplete
    public void onDocumentComplete() {
        featurePositions.clear();
    }

    private boolean tokensToNerAllCapitalized(F focus, NamedEntity ne, Collection<F> tokens) {

        List<F> tokensToNer = tokens.stream()
                .filter(t -> t.getBegin() >= focus.getEnd() && t.getEnd() <= ne.getBegin())
                .collect(Collectors.toList());

        // A focus element that sits right before the entity has no tokens in between, so it does
        // not qualify.
        if (CollectionUtils.isEmpty(tokensToNer)) {
            return false;
        }

        // True only when no in-between token has a non-uppercase first character after trimming.
        return CollectionUtils.isEmpty(tokensToNer.stream()
                .filter(t -> !Character.isUpperCase(t.getText().trim().charAt(0)))
                .collect(Collectors.toList()));
    }

}
