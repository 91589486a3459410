package com.dorsadex.vds.sdk.api.nlp.model;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * A document: its text and the elements over it. Every lookup answers in document order.
 */
public interface Document {

    String getId();

    String getText();

    <T extends Element> Collection<T> findAll(Class<T> type);

    /**
     * The elements of the given type that lie inside the covering element.
     */
    <T extends Element> List<T> findCovered(Class<T> type, Element covering);

    /**
     * The elements of the given type that hold the covered element.
     */
    <T extends Element> List<T> findCovering(Class<T> type, Element covered);

    /**
     * Each element of the outer type, with the elements of the inner type that it covers.
     */
    <T extends Element, C extends Element> Map<T, Collection<C>> findAllCovered(Class<T> type, Class<C> coveredType);

    /**
     * Each element of the inner type, with the elements of the outer type that cover it.
     */
    <T extends Element, C extends Element> Map<T, Collection<C>> findAllCovering(Class<T> type, Class<C> coveringType);

    /**
     * Up to {@code count} elements of the given type that end before the anchor begins, nearest last.
     */
    <T extends Element> List<T> findPrevious(Class<T> type, Element anchor, int count);

    /**
     * Up to {@code count} elements of the given type that begin after the anchor ends, nearest first.
     */
    <T extends Element> Collection<T> findNext(Class<T> type, Element anchor, int count);

    /**
     * Creates the described element; later lookups see it.
     */
    void add(Element.ElementDescriptor descriptor);
}
