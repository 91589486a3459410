/*
 * Stand-in for the host platform's cache builder, handed to the @OnInit methods of feature
 * extractors. It records the element relations they declare. The stand-in document answers every
 * lookup from its own index of all elements, so it builds nothing more from them.
 */
package com.dorsadex.vds.nlp.uima.model.lifecycle;

import com.dorsadex.vds.sdk.api.nlp.cache.CacheBuilder;
import com.dorsadex.vds.sdk.api.nlp.model.Element;
import com.google.common.collect.LinkedHashMultimap;
import com.google.common.collect.SetMultimap;

public final class ElementCacheBuilder implements CacheBuilder {
    private final SetMultimap<Class<? extends Element>, Class<? extends Element>> covered = LinkedHashMultimap.create();
    private final SetMultimap<Class<? extends Element>, Class<? extends Element>> covering = LinkedHashMultimap.create();

    @Override
    public void covered(Class<? extends Element> inner, Class<? extends Element> outer) {
        covered.put(outer, inner);
    }

    @Override
    public void covering(Class<? extends Element> inner, Class<? extends Element> outer) {
        covering.put(inner, outer);
    }

    /**
     * Each declared outer type with the inner types whose covered elements are looked up.
     */
    public SetMultimap<Class<? extends Element>, Class<? extends Element>> getCovered() {
        return covered;
    }

    /**
     * Each declared inner type with the outer types whose covering elements are looked up.
     */
    public SetMultimap<Class<? extends Element>, Class<? extends Element>> getCovering() {
        return covering;
    }
}
