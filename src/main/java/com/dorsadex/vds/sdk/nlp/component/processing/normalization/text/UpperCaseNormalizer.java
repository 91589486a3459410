/*
 * Uppercases text with a locale fixed at construction, through StringUtils.upperCase, which
 * returns null for null input.
 */
package com.dorsadex.vds.sdk.nlp.component.processing.normalization.text;

import com.dorsadex.vds.sdk.api.annotation.Api;
import com.dorsadex.vds.sdk.api.annotation.Experimental;
import com.dorsadex.vds.sdk.api.nlp.normalization.Normalizer;

import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

/**
 * Uppercases all letters of a string.
 * Uses apache common lang {@code StringUtils.upperCase}.
 */
@Api
@Experimental
public class UpperCaseNormalizer implements Normalizer {
    private final Locale locale;

    public UpperCaseNormalizer() {
        this(Locale.getDefault());
    }

    public UpperCaseNormalizer(Locale locale) {
        // A null locale falls back to the JVM default read now, so later default changes do not
        // reach this instance; the locale matters, for example Turkish uppercases "i" to a dotted
        // capital I.
        this.locale = locale != null ? locale : Locale.getDefault();
    }

    @Override
    public String normalize(String text) {
        return StringUtils.upperCase(text, locale);
    }
}
