/*
 * Applies the same chunk-based page filtering as the page-only variant, but only when the document
 * holds at least one chunk anywhere. A document without chunks, or a search element with no page
 * inside or around it, gets all of its covered focus elements back. Otherwise only focus elements
 * on pages holding a chunk are kept, collected into a set.
 */
package com.dorsadex.vds.sdk.nlp.component.filter;

import com.dorsadex.nlp.automl.chunking.Chunk;
import com.dorsadex.vds.sdk.api.annotation.Api;
import com.dorsadex.vds.sdk.api.annotation.Experimental;
import com.dorsadex.vds.sdk.api.nlp.filter.ElementFilter;
import com.dorsadex.vds.sdk.api.nlp.model.Document;
import com.dorsadex.vds.sdk.api.nlp.model.Element;
import com.dorsadex.vds.sdk.api.nlp.model.Page;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;

@Api
@Experimental
public class IgnorePageWithoutGoldsInGoldDocumentsFilter<S extends Element, F extends Element, C extends Chunk> implements ElementFilter<S, F> {

    private Class<F> focusClass;
    private Class<C> chunkClass;

    public IgnorePageWithoutGoldsInGoldDocumentsFilter(Class<F> focusClass, Class<C> chunkClass) {
        this.focusClass = focusClass;
        this.chunkClass = chunkClass;
    }

    @Override
    public Collection<F> filter(Document document, S searchElement) {
        // findAll checks the whole document, so a search element without chunks in a document that
        // has them elsewhere still goes through page filtering and can come back empty.
        Collection<C> chunkElements = document.findAll(chunkClass);
        if (chunkElements.isEmpty()) {
            return new HashSet<>(document.findCovered(focusClass, searchElement));
        }
        List<Page> pageElements = getPages(document, searchElement);
        if (pageElements.isEmpty()) {
            return new HashSet<>(document.findCovered(focusClass, searchElement));
        }
        Set<F> elements = new HashSet<>();
        for (Page pageElement : pageElements) {
            // Pages are judged one by one; a page with no chunk contributes nothing even when
            // another page has several.
            if (CollectionUtils.isNotEmpty(document.findCovered(chunkClass, pageElement))) {
                elements.addAll(document.findCovered(focusClass, pageElement));
            }
        }
        return elements;
    }

    /**
     * Covered pages are tried first; covering pages are used only when none lie inside the search
     * element.
     */
    private List<Page> getPages(Document document , S searchElement) {
        List<Page> pageElements = document.findCovered(Page.class, searchElement);
        if (pageElements.isEmpty()) {
            pageElements = document.findCovering(Page.class, searchElement);
        }
        return pageElements;
    }

}
