/*
 * Strips one currency token from the start and one from the end of a text. The tokens come from a
 * CSV dictionary read once in the constructor, taking the first two columns of every record. They
 * are joined with "|" into a regex alternation that each normalize call anchors to both ends of
 * the text.
 */
package com.dorsadex.vds.sdk.nlp.component.processing.normalization;

import com.dorsadex.nlp.uima.util.ResourceUtils;
import com.dorsadex.vds.sdk.api.annotation.Api;
import com.dorsadex.vds.sdk.api.annotation.Experimental;
import com.dorsadex.vds.sdk.api.exception.SdkException;
import com.dorsadex.vds.sdk.api.nlp.normalization.Normalizer;

import java.util.StringJoiner;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.lang3.StringUtils;

@Api
@Experimental
public class CurrencyRemoveNormalizer implements Normalizer {
    private static final String CURRENCIES_DICTIONARY = "normalization/currencies.csv";
    private static final String DELIMITER = "|";
    /**
     * "|"-joined regex alternation built by initCurrencies; every entry is used as regex text, not
     * as a literal string.
     */
    private String currencies;

    /**
     * Creates a currency removal normalizer.
     */
    public CurrencyRemoveNormalizer() {
        initCurrencies();
    }

    @Override
    public String normalize(String text) {
        // Null and whitespace-only input is returned as is, so trim is never called on null.
        if (StringUtils.isBlank(text)) {
            return text;
        }
        return removeCurrency(text);
    }

    private String removeCurrency(String text) {
        // Trimming first lets the ^ and $ anchors reach tokens next to surrounding spaces. If X is
        // an entry, " X 12 " becomes "X 12", then " 12", then "12"; a token in the middle of the
        // text stays.
        return text.trim().replaceAll("(^(" + currencies + ")|(" + currencies + ")$)", "").trim();
    }

    private void initCurrencies() {
        try (
                final CSVParser parser = new CSVParser(ResourceUtils.getResourceReader(CURRENCIES_DICTIONARY),
                        CSVFormat.DEFAULT)
        ) {
            final StringJoiner currencySymbols = new StringJoiner(DELIMITER);
            parser.forEach(record -> {
                // Each record needs at least two columns; a shorter record throws here, inside the
                // try, and ends as an SdkException from the constructor.
                currencySymbols.add(record.get(0));
                currencySymbols.add(record.get(1));
            });
            currencies = currencySymbols.toString();
        } catch (Exception e) {
            // Any failure while reading or parsing the dictionary aborts construction, so an
            // instance only exists with its currencies loaded.
            throw new SdkException("Error while currencies dictionary reading", e);
        }
    }
}
