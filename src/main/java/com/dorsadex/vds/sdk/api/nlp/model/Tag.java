package com.dorsadex.vds.sdk.api.nlp.model;

/**
 * An HTML element of the document source.
 */
public interface Tag extends Element {

    /**
     * The lower-case tag name.
     */
    String getName();
}
