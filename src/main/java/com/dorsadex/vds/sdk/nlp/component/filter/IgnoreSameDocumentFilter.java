package com.dorsadex.vds.sdk.nlp.component.filter;

import com.dorsadex.nlp.automl.chunking.Chunk;
import com.dorsadex.vds.sdk.api.annotation.Api;
import com.dorsadex.vds.sdk.api.annotation.Experimental;
import com.dorsadex.vds.sdk.api.nlp.filter.ElementFilter;
import com.dorsadex.vds.sdk.api.nlp.model.Document;
import com.dorsadex.vds.sdk.api.nlp.model.Element;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Skips search elements whose gold values are all contained in the given set of used golds.
 */
@Api
@Experimental
public class IgnoreSameDocumentFilter<S extends Element, F extends Element, C extends Chunk> implements ElementFilter<S, F> {

    private Set<String> usedGolds;
    private Class<F> focusClass;
    private Class<C> chunkClass;

    public IgnoreSameDocumentFilter(Class<F> focusClass, Class<C> chunkClass, Set<String> usedGolds) {
        this.focusClass = focusClass;
        this.chunkClass = chunkClass;
        this.usedGolds = usedGolds;
    }

    /**
     * Retain elements unless all trimmed gold values are already in the used golds set
     */
    @Override
    public Collection<F> filter(Document document, S searchElement) {

        // Chunk texts are trimmed before comparison so surrounding whitespace does not make an
        // otherwise used gold look new.
        Set<String> goldValues = document.findCovered(chunkClass, searchElement).stream()
                .map(element -> element.getText().trim())
                .collect(Collectors.toSet());

        // A search element with no chunks gives an empty set, which containsAll accepts, so it is
        // also skipped.
        return usedGolds.containsAll(goldValues)
                ? Collections.emptySet()
                : new HashSet<>(document.findCovered(focusClass, searchElement));
    }
}
