package com.dorsadex.vds.sdk.api.nlp.model;

/**
 * A table.
 */
public interface Table extends Element {
}
