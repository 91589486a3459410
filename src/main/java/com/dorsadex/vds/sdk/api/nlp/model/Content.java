package com.dorsadex.vds.sdk.api.nlp.model;

/**
 * The whole text of the document.
 */
public interface Content extends Element {
}
