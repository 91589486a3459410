package com.dorsadex.vds.sdk.api.nlp.model;

/**
 * One line of the document text.
 */
public interface Line extends Element {
}
