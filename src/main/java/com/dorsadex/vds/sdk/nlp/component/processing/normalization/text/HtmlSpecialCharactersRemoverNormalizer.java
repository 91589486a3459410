/*
 * Passes text straight to HtmlCharacterUtils.escape and returns its result untouched, so how null
 * input and each character are handled is decided there.
 */
package com.dorsadex.vds.sdk.nlp.component.processing.normalization.text;

import com.dorsadex.vds.sdk.api.annotation.Api;
import com.dorsadex.vds.sdk.api.annotation.Experimental;
import com.dorsadex.vds.sdk.api.nlp.normalization.Normalizer;
import com.dorsadex.vds.sdk.nlp.component.util.HtmlCharacterUtils;

/**
 * Handles html special characters using {@link HtmlCharacterUtils#escape(String)}.
 */
@Api
@Experimental
public class HtmlSpecialCharactersRemoverNormalizer implements Normalizer {

    @Override
    public String normalize(String text) {
        return HtmlCharacterUtils.escape(text);
    }
}
