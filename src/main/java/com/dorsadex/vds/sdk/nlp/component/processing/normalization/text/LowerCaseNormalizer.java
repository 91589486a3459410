/*
 * Lowercases text with a locale fixed at construction, through StringUtils.lowerCase, which
 * returns null for null input.
 */
package com.dorsadex.vds.sdk.nlp.component.processing.normalization.text;

import com.dorsadex.vds.sdk.api.annotation.Api;
import com.dorsadex.vds.sdk.api.annotation.Experimental;
import com.dorsadex.vds.sdk.api.nlp.normalization.Normalizer;

import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

/**
 * Lowercases all letters of a string.
 * Uses apache common lang {@code StringUtils.lowerCase}.
 */
@Api
@Experimental
public class LowerCaseNormalizer implements Normalizer {

    private final Locale locale;

    public LowerCaseNormalizer() {
        this(Locale.getDefault());
    }

    public LowerCaseNormalizer(Locale locale) {
        // A null locale falls back to the JVM default read now, so later default changes do not
        // reach this instance; the locale matters, for example Turkish lowercases "I" to a dotless
        // i.
        this.locale = locale != null ? locale : Locale.getDefault();
    }

    @Override
    public String normalize(String text) {
        return StringUtils.lowerCase(text, locale);
    }
}
