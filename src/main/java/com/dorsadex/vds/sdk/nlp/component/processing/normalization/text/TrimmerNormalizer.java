package com.dorsadex.vds.sdk.nlp.component.processing.normalization.text;

import com.dorsadex.vds.sdk.api.annotation.Api;
import com.dorsadex.vds.sdk.api.annotation.Experimental;
import com.dorsadex.vds.sdk.api.nlp.normalization.Normalizer;

import org.apache.commons.lang3.StringUtils;

/**
 * Removes leading and trailing space-like characters from a string
 *
 * Apache Commons library is used.
 */
@Api
@Experimental
public class TrimmerNormalizer implements Normalizer {
    @Override
    public String normalize(String text) {
        // Returns null for null input; StringUtils.trim strips control characters up to and
        // including the space character.
        return StringUtils.trim(text);
    }
}
