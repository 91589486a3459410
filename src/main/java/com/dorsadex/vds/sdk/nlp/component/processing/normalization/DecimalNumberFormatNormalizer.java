package com.dorsadex.vds.sdk.nlp.component.processing.normalization;

import com.dorsadex.vds.sdk.api.annotation.Api;
import com.dorsadex.vds.sdk.api.annotation.Experimental;
import com.dorsadex.vds.sdk.api.hypermodel.Resource;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.apache.commons.lang3.math.NumberUtils;

/**
 * Decimal number format normalizer.
 * <p>
 * Formats a parsable number with a decimal format pattern, using the symbols of the locale read from the resource.
 * Text that is not a parsable number is returned unchanged.
 */
@Api
@Experimental
public class DecimalNumberFormatNormalizer extends BaseNumberFormatNormalizer {
    private static final String DEFAULT_FORMAT = "#.00";

    private String numberFormat;

    private DecimalNumberFormatNormalizer() {
        this.numberFormat = DEFAULT_FORMAT;
    }

    /**
     * Constructs an {@code DecimalNumberFormatNormalizer} with the given locale resource and "#.00" pattern
     *
     * @param localeResource a resource with the locale of the text representation.
     */
    public DecimalNumberFormatNormalizer(Resource localeResource) {
        this(localeResource, DEFAULT_FORMAT);
    }

    /**
     * Constructs an {@code DecimalNumberFormatNormalizer} with the given locale resource and pattern.
     *
     * @param localeResource a resource with the locale of the text representation.
     * @param numberFormat   decimal format pattern.
     */
    public DecimalNumberFormatNormalizer(Resource localeResource, String numberFormat) {
        super(localeResource);
        this.numberFormat = numberFormat;
    }

    @Override
    public String normalize(String text) {
        return normalize(text, numberFormat);
    }

    public String normalize(String text, String numberFormat) {
        // Only text that NumberUtils accepts as parsable is formatted; anything else, including
        // null, is returned unchanged.
        if (!NumberUtils.isParsable(text)) {
            return text;
        }
        return format(text, numberFormat);
    }

    private String format(String text, String numberFormat) {
        try {
            BigDecimal parsedValue = NumberUtils.createBigDecimal(text);
            return getFormattedText(parsedValue, numberFormat);
        } catch (Exception e) {
            return text;
        }
    }

    private String getFormattedText(BigDecimal number, String numberFormat) {
        // The symbols come from the locale resource, so "#.00" can render 3.5 as "3,50" under a
        // comma-decimal locale.
        return new DecimalFormat(numberFormat, new DecimalFormatSymbols(localeSupplier.get())).format(number);
    }
}
