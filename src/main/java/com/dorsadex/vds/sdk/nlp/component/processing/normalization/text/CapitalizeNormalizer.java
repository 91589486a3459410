package com.dorsadex.vds.sdk.nlp.component.processing.normalization.text;

import com.dorsadex.vds.sdk.api.annotation.Api;
import com.dorsadex.vds.sdk.api.annotation.Experimental;
import com.dorsadex.vds.sdk.api.nlp.normalization.Normalizer;

import org.apache.commons.text.WordUtils;

/**
 * Capitalizes each word of the text.
 *
 * Apache Commons library is used.
 *
 */
@Api
@Experimental
public class CapitalizeNormalizer implements Normalizer {

    @Override
    public String normalize(String text) {
        // WordUtils.capitalize upper-cases only the first letter of each whitespace-separated word
        // and leaves the rest as is, so "hELLO world" becomes "HELLO World"; null returns null.
        return WordUtils.capitalize(text);
    }

}
