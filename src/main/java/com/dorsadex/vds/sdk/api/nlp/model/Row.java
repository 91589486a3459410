package com.dorsadex.vds.sdk.api.nlp.model;

/**
 * A table row.
 */
public interface Row extends Element {
}
