package com.dorsadex.vds.sdk.api.nlp.filter;

import com.dorsadex.vds.sdk.api.nlp.model.Document;
import com.dorsadex.vds.sdk.api.nlp.model.Element;

import java.util.Collection;

/**
 * Chooses, within a search element, the focus elements that take part in training.
 */
public interface ElementFilter<S extends Element, F extends Element> {

    Collection<F> filter(Document document, S searchElement);
}
