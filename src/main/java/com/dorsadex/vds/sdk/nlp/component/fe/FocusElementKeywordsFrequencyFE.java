package com.dorsadex.vds.sdk.nlp.component.fe;

import com.dorsadex.vds.sdk.api.annotation.Api;
import com.dorsadex.vds.sdk.api.annotation.Experimental;
import com.dorsadex.vds.sdk.api.nlp.fe.Feature;
import com.dorsadex.vds.sdk.api.nlp.fe.annotation.FeatureName;
import com.dorsadex.vds.sdk.api.nlp.model.Document;
import com.dorsadex.vds.sdk.api.nlp.model.Element;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Extracts number of {@code keywords} matches in element, covering or covered by given focus element.
 * <p>
 * For example, let's create feature extractor with keywords 'test' and 'have':<br>
 * {@code new FocusElementKeywordsFrequencyFE<>(asList("test", "have"), Token.class, false);}<br>
 * <p>
 * Then for texts shown in left column it will return features in right column:<br>
 * <ul>
 *     <li>{@code test} or {@code have} -> number of substring matches in text will be returned as value for '
 *     KwrdFrInAnn_test_Search_{Simple}_Class_Name' feature.; </li>
 *     <li>{@code address<p>{ Token }test oftestructur} -> {@code 2} will be returned for 'KwrdFrInAnn_test_Search
 *     _{Simple}_Class_Name' feature; </li>
 *     <li>{@code test and have} -> {@code 1} will be return for 'KwrdFrInAnn_test_Search_{Simple}_Class_Name' and
 *     'KwrdFrInAnn_have_Search_{Simple}_Class_Name' features; </li>
 * </ul>
 *
 * @param <SEARCH> annotation class, that will be searched for matches
 * @param <FOCUS>  annotation class, that covers/covered by searched annotation and will be described by feature
 */
@Api
@Experimental
@FeatureName(FocusElementKeywordsFrequencyFE.FEARTURE_NAME)
public class FocusElementKeywordsFrequencyFE<SEARCH extends Element, FOCUS extends Element>
        extends BaseKeywordsInElementFE<SEARCH, FOCUS> {
    /**
     * This identifier is a public constant referenced by the FeatureName annotation, so renaming
     * it changes the API.
     */
    public static final String FEARTURE_NAME = "KwrdFrInAnn";

    /**
     * @param keywords        the keywords for feature description
     * @param searchClass     the annotation classes, that will be searched for substring occurrences
     * @param isCaseSensitive whether keywords should be counted case sensitive
     */
    public FocusElementKeywordsFrequencyFE(Collection<String> keywords, Class<SEARCH> searchClass, boolean isCaseSensitive) {
        super(keywords, searchClass, isCaseSensitive);
    }

    /**
     * Returns empty list if cannot find any element to process.
     * <p>
     * Otherwise returns collection of features:
     * <ul>
     * <li>feature {@code KwrdFrInAnn_{w}_{SearchClass}} for each word {@code w} in {@link #getKeywords()}, that has
     * more than zero occurrences in {@code SEARCH} element text. Value of feature will contain number of occurrences.
     * </ul>
     *
     * @param document     the document to which element belongs
     * @param focusElement the element to process
     * @return FE values for element
     */
    @Override
    public List<Feature> extract(Document document, FOCUS focusElement) {
        // The search element is resolved per call, covering elements first and then covered ones.
        // No per-document state is kept.
        SEARCH searchElement = getSearchElement(document, focusElement);
        if (searchElement == null) {
            return Collections.emptyList();
        }
        String text = getText(searchElement);

        List<Feature> features = new ArrayList<>();
        for (String keyword : getKeywords()) {
            // countMatches counts non-overlapping occurrences. For example, "aa" occurs 2 times in
            // "aaaa", not 3.
            int count = StringUtils.countMatches(text, keyword);
            // Keywords with zero occurrences produce no feature at all, rather than a feature with
            // value 0.
            if (count > 0) {
                // For keyword "test" and search class Token occurring 2 times, this gives
                // "KwrdFrInAnn_test_Token" with value 2.
                features.add(new Feature(String.join("_", FEARTURE_NAME, keyword, getSearchClass().getSimpleName()), count));
            }
        }
        return features;
    }

}
