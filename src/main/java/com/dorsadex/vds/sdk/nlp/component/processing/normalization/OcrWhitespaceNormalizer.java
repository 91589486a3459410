package com.dorsadex.vds.sdk.nlp.component.processing.normalization;

import com.dorsadex.vds.sdk.api.annotation.Api;
import com.dorsadex.vds.sdk.api.annotation.Experimental;
import com.dorsadex.vds.sdk.api.nlp.normalization.Normalizer;

/**
 * Passes null straight to replaceAll, so null input throws rather than coming back unchanged.
 */
@Api
@Experimental
public class OcrWhitespaceNormalizer implements Normalizer {
    @Override
    public String normalize(String s) {
        // Collapse every run of whitespace, including newlines, into a single space
        return s.replaceAll("[\\t\\n\\s]+", " ");
    }
}
