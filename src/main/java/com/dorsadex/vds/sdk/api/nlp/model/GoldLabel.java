package com.dorsadex.vds.sdk.api.nlp.model;

/**
 * The expected class of a document.
 */
public interface GoldLabel extends Element {

    String getName();
}
