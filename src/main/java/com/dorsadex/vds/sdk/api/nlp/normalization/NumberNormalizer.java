package com.dorsadex.vds.sdk.api.nlp.normalization;

/**
 * A normalizer of numbers and amounts.
 */
public interface NumberNormalizer extends Normalizer {
}
