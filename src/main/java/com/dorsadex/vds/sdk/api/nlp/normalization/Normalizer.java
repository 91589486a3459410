package com.dorsadex.vds.sdk.api.nlp.normalization;

/**
 * Turns a text into its normal form.
 */
public interface Normalizer {

    String normalize(String text);
}
