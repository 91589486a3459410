/*
 * Stand-in for the host platform's cache builder, handed to the @OnInit methods of feature
 * extractors, where they declare the element relations they look up. The stand-in document answers
 * every lookup from its own index of all elements, so no cache is built for them.
 */
package com.dorsadex.vds.nlp.uima.model.lifecycle;

import com.dorsadex.vds.sdk.api.nlp.cache.CacheBuilder;
import com.dorsadex.vds.sdk.api.nlp.model.Element;

public final class ElementCacheBuilder implements CacheBuilder {

    @Override
    public void covered(Class<? extends Element> inner, Class<? extends Element> outer) {
        // the stand-in document looks covered elements up directly
    }

    @Override
    public void covering(Class<? extends Element> inner, Class<? extends Element> outer) {
        // the stand-in document looks covering elements up directly
    }
}
