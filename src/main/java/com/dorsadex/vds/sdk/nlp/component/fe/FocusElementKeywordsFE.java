package com.dorsadex.vds.sdk.nlp.component.fe;

import com.dorsadex.vds.sdk.api.annotation.Api;
import com.dorsadex.vds.sdk.api.annotation.Experimental;
import com.dorsadex.vds.sdk.api.nlp.annotation.OnDocumentComplete;
import com.dorsadex.vds.sdk.api.nlp.annotation.OnDocumentStart;
import com.dorsadex.vds.sdk.api.nlp.fe.Feature;
import com.dorsadex.vds.sdk.api.nlp.fe.annotation.FeatureName;
import com.dorsadex.vds.sdk.api.nlp.model.Document;
import com.dorsadex.vds.sdk.api.nlp.model.Element;
import com.dorsadex.vds.sdk.nlp.component.util.ElementExtractorUtil;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Extracts features from annotations, that contain given keywords.
 * <p>
 * Feature name looks like this: KwrdInAnn_{keyword}_{SearchClassName}. For example, let's create
 * feature extractor from keywords 'hello' and 'world' and search class {@code Token}:<br>
 * {@code
 * new FocusElementKeywordsFE<>(asList("hello", "world"), Token.class, false);
 * }<br>
 * Then for token shown in left column it will return features in right column:<br>
 * <ul>
 *     <li>{@code hello!} -> {@code [KwrdInAnn_hello_Token=1.0]}.
 *     <li>{@code Hello!} -> {@code [KwrdInAnn_hello_Token=1.0]}. Feature extractor is in case insensitive mode, so
 *     the text is lower-cased before matching</li>
 * </ul>
 *
 * @param <SEARCH> annotation class, that will be searched for matches
 * @param <FOCUS>  annotation class, that covers/covered by searched annotation and will be described by feature
 */
@Api
@Experimental
@FeatureName(FocusElementKeywordsFE.FEATURE_NAME)
public class FocusElementKeywordsFE<SEARCH extends Element, FOCUS extends Element>
        extends BaseKeywordsInElementFE<SEARCH, FOCUS> {
    public static final String FEATURE_NAME = "KwrdInAnn";
    /**
     * Features are computed per document in documentStart, and extract only reads them. The map
     * relies on FOCUS equality and hashing, and it is emptied in documentComplete.
     */
    private final transient Map<FOCUS, List<Feature>> focusElementFeatures = new HashMap<>();

    /**
     * @param keywords        the keywords used as a part of feature name for occurrences search in elements
     * @param searchClass     the annotation class, that will be searched for keywords occurrences
     * @param isCaseSensitive match keyword in case sensitive / insensitive mode
     */
    public FocusElementKeywordsFE(Collection<String> keywords, Class<SEARCH> searchClass, boolean isCaseSensitive) {
        super(keywords, searchClass, isCaseSensitive);
    }

    /**
     * For each searching annotation calls {@link #getFeaturesForSearchElement(Element)} and in case when features are
     * not empty, stores them for each {@code FOCUS} annotation found for that searching element.
     *
     * @param document   {@link Document} to process
     * @param focusClass {@code FOCUS} annotation, to which features will be assigned
     */
    @OnDocumentStart
    public void documentStart(Document document, Class<FOCUS> focusClass) {
        Class<SEARCH> searchClass = getSearchClass();
        // Keywords are matched against every SEARCH element up front, not lazily per focus
        // element.
        Collection<SEARCH> searchElements = document.findAll(searchClass);
        for (SEARCH searchElement : searchElements) {
            List<Feature> features = getFeaturesForSearchElement(searchElement);
            // Elements without a match are skipped, so focus elements they relate to get no entry
            // and extract returns an empty list for them.
            if (features.isEmpty()) {
                continue;
            }

            List<FOCUS> focusElements = ElementExtractorUtil.findAllFocusElements(document, focusClass, searchElement);
            // When several search elements map to the same focus element, the last one processed
            // wins. Its feature list replaces any earlier one instead of being merged with it.
            focusElements.forEach(focusElement -> focusElementFeatures.put(focusElement, features));
        }
    }

    /**
     * Returns <b>KwrdInAnn_{keyword}_{SearchClassName}=1.0</b> features for {@code FOCUS} annotation, that matches
     * {@code keywords}
     *
     * @param document     the document to which element belongs
     * @param focusElement the element to process
     * @return FE value for element
     */
    @Override
    public Collection<Feature> extract(Document document, FOCUS focusElement) {
        // A focus element that no matching search element relates to yields an empty list, not
        // null.
        return focusElementFeatures.getOrDefault(focusElement, Collections.emptyList());
    }

    /**
     * Removes all found features.
     */
    @OnDocumentComplete
    public void documentComplete() {
        focusElementFeatures.clear();
    }

    /**
     * Returns collection of features for each {@code keyword} returned by {@link #findMatchKeywords(String)}.
     * Feature name will look like this: <b>KwrdInAnn_{keyword}_{SearchClassName}=1.0</b>.
     *
     * @param searchElement the element to process
     * @return list of features for element that contains {@code keyword} from {@link #getKeywords()}
     */
    private List<Feature> getFeaturesForSearchElement(SEARCH searchElement) {
        String text = getText(searchElement);
        // Each matched keyword produces one feature with value 1.0, however many times it occurs.
        return findMatchKeywords(text).stream()
                .map(keyword -> new Feature(getFeatureName(keyword), 1.0))
                .collect(Collectors.toList());
    }

    /**
     * Finds all keywords from {@link #getKeywords()} that occur in {@code text}.
     *
     * @param text in which substrings will be found
     * @return list of matched keywords
     */
    private List<String> findMatchKeywords(String text) {
        return getKeywords().stream()
                .filter(text::contains)
                .collect(Collectors.toList());
    }

    /**
     * Returns feature name for given {@code keyword}.
     *
     * @param keyword the keyword that was found
     * @return feature name where {@code keyword} is a part
     */
    private String getFeatureName(String keyword) {
        // For keyword "hello" and search class Token, this gives "KwrdInAnn_hello_Token".
        return String.join("_", FEATURE_NAME, keyword, getSearchClass().getSimpleName());
    }
}
