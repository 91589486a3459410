package com.dorsadex.vds.sdk.api.nlp.cache;

import com.dorsadex.vds.sdk.api.nlp.model.Element;

/**
 * Handed to a component's init method: it declares which element relations the host should
 * index before documents are processed.
 */
public interface CacheBuilder {

    /**
     * The elements of type {@code inner} covered by each element of type {@code outer}.
     */
    void covered(Class<? extends Element> inner, Class<? extends Element> outer);

    /**
     * The elements of type {@code outer} covering each element of type {@code inner}.
     */
    void covering(Class<? extends Element> inner, Class<? extends Element> outer);
}
