package com.dorsadex.vds.sdk.api.nlp.model;

/**
 * A page of the document.
 */
public interface Page extends Element {
}
