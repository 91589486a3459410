package com.dorsadex.vds.sdk.nlp.component.util;

import com.dorsadex.vds.sdk.api.nlp.model.Document;
import com.dorsadex.vds.sdk.api.nlp.model.Element;

import java.util.Collections;
import java.util.List;

/**
 * Utility class to help handle nested {@link Document} {@link Element}s
 */
public class ElementExtractorUtil {

    private ElementExtractorUtil() {
    }

    /**
     * Extracts all focus {@link Element}s from search {@link Element}. Returns {@code focusClass} {@link Element} from search {@link Element} if it assignable for focus {@link Element}.
     * Otherwise extracts focus {@link Element}s covered by search {@link Element}. If there are no covered {@link Element} then returns the covering {@link Element}s
     *
     * @param document      the context {@link Document}
     * @param focusClass    focus type of {@link Element}
     * @param searchElement the starting point of search.
     * @param <F>           focus type of {@link Element}
     * @param <S>           type of start {@link Element}
     * @return return a list of all found {@link Element}s
     */

    @SuppressWarnings("unchecked")
    public static <F extends Element, S extends Element> List<F> findAllFocusElements(Document document, Class<F> focusClass, S searchElement) {

        // return searchElement element if it is an instance of focusClass
        if (focusClass.isAssignableFrom(searchElement.getClass())) {
            // The search element itself already matches the focus type, so no document lookup is
            // done and a one-element list is returned.
            return Collections.singletonList((F) searchElement);
        }

        return findFocusElementsCoveredOrCoveringByElement(document, focusClass, searchElement);
    }

    private static <F extends Element, S extends Element> List<F> findFocusElementsCoveredOrCoveringByElement(Document document, Class<F> focusClass, S searchElement) {
        // find covered (children) focus elements.
        List<F> coveredElements = document.findCovered(focusClass, searchElement);
        // Covered elements take priority; covering ones are looked up only when nothing of the
        // focus type lies inside the search element.
        if (!coveredElements.isEmpty()) {
            return coveredElements;
        }

        // find upper covering elements.
        return document.findCovering(focusClass, searchElement);
    }

}
