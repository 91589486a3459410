package com.dorsadex.vds.sdk.nlp.component.fe;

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
import com.dorsadex.vds.sdk.nlp.component.util.Position;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Returns features for {@code FOCUS} elements with given prefix.
 * Feature has name {@code SLKM_P${searchClass}_${keyword}}, where {@code searchClass} is simple class name for
 * {@code SEARCH} class and {@code keyword} is keyword that was found in the same-ordered line of the previous non-blank
 * {@code SEARCH} element. All features have value 1.
 *
 * @param <SEARCH> element that will be searched in previous textline
 * @param <FOCUS>  element that will be described with features
 */
@Api
@Experimental
@DependsOn(value = Line.class)
@FeatureName(PreviousElementSameLineKeywordsMatchFE.FEATURE_NAME)
public class PreviousElementSameLineKeywordsMatchFE<SEARCH extends Element, FOCUS extends Element>
        implements FeatureExtractor<FOCUS> {
    public static final String FEATURE_NAME = "SLKM";

    private final Class<SEARCH> searchClass;
    private final Set<String> keywords;
    /**
     * Position keys make lookups depend on element position rather than element identity. The
     * TreeMap requires Position to be comparable.
     */
    private transient Map<Position, Set<String>> featureMap;
    private transient String prefixFeatureName;

    public PreviousElementSameLineKeywordsMatchFE(Class<SEARCH> searchClass, Collection<String> keywords) {
        this.searchClass = searchClass;
        // Keywords are always lower-cased and trimmed. Previous-line text is lower-cased before
        // matching, so matching is always case insensitive.
        this.keywords = keywords.stream().map(k -> k.toLowerCase().trim()).collect(Collectors.toSet());
    }

    /**
     * Initializes cache of {@code Line} elements covered by {@code SEARCH} elements. Initializes
     * {@code featureMap} to store found keywords by element position, and the feature name prefix.
     *
     * @param builder    the builder object to create cache details to pass data between document processing and results
     *                   construction
     * @param focusClass the focusing class
     */
    @OnInit
    public void init(final CacheBuilder builder, final Class<FOCUS> focusClass) {
        builder.covered(Line.class, searchClass);
        // The map is created once at init and reused for every document. onDocumentComplete
        // empties it between documents.
        featureMap = new TreeMap<>();
        prefixFeatureName = "P" + searchClass.getSimpleName();
    }

    /**
     * For each {@code SEARCH} element finds the previous non-blank {@code SEARCH} element and pairs their lines in
     * order of appearance. For each pair, keywords occurring in the previous element's line are stored in
     * {@link #featureMap} for the current line, or, if focus class is not {@code Line}, for each {@code FOCUS}
     * element covered by the current line.
     *
     * @param document   the document to process
     * @param focusClass the annotation class for which features will be returned
     */
    @OnDocumentStart
    public void onDocumentStart(Document document, Class<FOCUS> focusClass) {
        // Every SEARCH element is paired with the Lines it covers. The previous element's lines
        // are taken from this same map.
        Map<SEARCH, Collection<Line>> elementMap = document.findAllCovered(searchClass, Line.class);
        for (Map.Entry<SEARCH, Collection<Line>> entry : elementMap.entrySet()) {
            SEARCH currentElement = entry.getKey();
            Optional<SEARCH> previousElement = getPreviousNotBlankElement(document, currentElement);
            if (previousElement.isPresent()) {
                List<Line> currentElementLines = new ArrayList<>(entry.getValue());
                // Lines are sorted by begin offset so the nth line of the current element pairs
                // with the nth line of the previous one.
                currentElementLines.sort(Comparator.comparing(Element::getBegin));
                List<Line> previousElementLines = new ArrayList<>(elementMap
                        .getOrDefault(previousElement.get(), Collections.emptyList()));
                previousElementLines.sort(Comparator.comparing(Element::getBegin));
                Iterator<Line> previousLinesIter = previousElementLines.iterator(),
                        currentLinesIter = currentElementLines.iterator();
                // Pairing stops at the shorter element. For example, if the current element has 3
                // lines and the previous has 2, the third current line gets no features.
                while (previousLinesIter.hasNext() && currentLinesIter.hasNext()) {
                    findMatchAndFillFeatureMap(previousLinesIter.next(), currentLinesIter.next(), focusClass, document);
                }
            }
        }
    }

    /**
     * Returns set of features for given {@code element}.
     * Each feature is named {@code SLKM_P${searchClass}_${keyword}=1}, where
     * {@code keyword} is found keyword from previous element.
     *
     * @param document  the document to which element belongs
     * @param element the element to process
     * @return FE value for element
     */
    @Override
    public Collection<Feature> extract(Document document, FOCUS element) {
        // A missing entry means no paired previous line existed. An entry with an empty set also
        // yields an empty list.
        Set<String> foundKeywords = featureMap.get(Position.of(element));
        if (foundKeywords == null) {
            return Collections.emptyList();
        }
        return foundKeywords.stream()
                .map(t -> new Feature(String.join("_", FEATURE_NAME, prefixFeatureName, t), 1.0))
                .collect(Collectors.toList());
    }

    /**
     * Deletes all captured data.
     */
    @OnDocumentComplete
    public void onDocumentComplete() {
        featureMap.clear();
    }

    private Optional<SEARCH> getPreviousNotBlankElement(Document document, SEARCH currentElement) {
        // Blank previous elements are skipped one at a time until a non-blank one appears. The
        // result is empty if the start of the document is reached first.
        List<SEARCH> previousElements = document.findPrevious(searchClass, currentElement, 1);
        while (CollectionUtils.isNotEmpty(previousElements)) {
            SEARCH previousElement = previousElements.iterator().next();
            if (StringUtils.isNotBlank(previousElement.getText())) {
                return Optional.of(previousElement);
            }
            previousElements = document.findPrevious(searchClass, previousElement, 1);
        }
        return Optional.empty();
    }

    private void findMatchAndFillFeatureMap(Line previousLine, Line currentLine, Class<FOCUS> focusClass, Document doc) {
        String previousLineText = previousLine.getText().toLowerCase();
        // The same substring rule applies here, with no word boundaries.
        Set<String> occurringKeywords = keywords.stream().filter(previousLineText::contains).collect(Collectors.toSet());
        if (Line.class.isAssignableFrom(focusClass)) {
            // An entry is stored even when no keyword occurs, so a later pairing that reaches the
            // same position overwrites it with an empty set.
            featureMap.put(Position.of(currentLine), occurringKeywords);
        } else {
            // For non-Line focus classes, every FOCUS element inside the current line shares the
            // keywords found in the paired previous line.
            for (FOCUS focusElement : doc.findCovered(focusClass, currentLine)) {
                featureMap.put(Position.of(focusElement), occurringKeywords);
            }
        }
    }
}
