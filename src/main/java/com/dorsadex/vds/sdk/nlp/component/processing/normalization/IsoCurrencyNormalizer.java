package com.dorsadex.vds.sdk.nlp.component.processing.normalization;

import com.dorsadex.nlp.uima.util.ResourceUtils;
import com.dorsadex.vds.nlp.similarity.StringSimilarity;
import com.dorsadex.vds.nlp.similarity.impl.JaroWinkler;
import com.dorsadex.vds.sdk.api.annotation.Api;
import com.dorsadex.vds.sdk.api.annotation.Experimental;
import com.dorsadex.vds.sdk.api.exception.SdkException;
import com.dorsadex.vds.sdk.api.nlp.normalization.Normalizer;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.lang3.tuple.Pair;

/**
 * Class that's able to process a transaction currency.
 */
@Api
@Experimental
public class IsoCurrencyNormalizer implements Normalizer {
    private static final String NORMALIZATION_CURRENCIES_CSV = "normalization/currencies.csv";

    private StringSimilarity stringSimilarity;
    private double score;
    private List<String> currencyIsoCodes;

    /**
     * Constructs a new {@code IsoCurrencyNormalizer} instance with default parameters
     */
    public IsoCurrencyNormalizer() {
        stringSimilarity = new JaroWinkler();
        score = 0.6;
        currencyIsoCodes = new ArrayList<>();
        initCurrencyCodes();
    }

    /**
     * Constructs a new {@code IsoCurrencyNormalizer} instance with given currency iso codes.
     *
     * @param currencyIsoCodes list of ISO currency codes to match against.
     */
    public IsoCurrencyNormalizer(List<String> currencyIsoCodes) {
        stringSimilarity = new JaroWinkler();
        score = 0.6;
        // The list is used as given, with no fallback, so a null list fails later in normalize.
        this.currencyIsoCodes = currencyIsoCodes;
    }

    /**
     * Constructs a new {@code IsoCurrencyNormalizer} instance with given matching parameters.
     *
     * @param stringSimilarity similarity type
     * @param score            similarity threshold
     */
    public IsoCurrencyNormalizer(StringSimilarity stringSimilarity, double score) {
        this.stringSimilarity = stringSimilarity;
        this.score = score;
        currencyIsoCodes = new ArrayList<>();
        initCurrencyCodes();
    }

    /**
     * Constructs a new {@code IsoCurrencyNormalizer} instance.
     *
     * @param currencyIsoCodes list of ISO currency codes to match against; if null or empty,
     *                         the codes are read from NORMALIZATION_CURRENCIES_CSV file.
     * @param stringSimilarity similarity type
     * @param score            similarity threshold
     */
    public IsoCurrencyNormalizer(List<String> currencyIsoCodes, StringSimilarity stringSimilarity, double score) {
        this.stringSimilarity = stringSimilarity;
        this.score = score;
        // A null or empty list falls back to the codes bundled in the CSV resource.
        if (currencyIsoCodes != null && !currencyIsoCodes.isEmpty()) {
            this.currencyIsoCodes = currencyIsoCodes;
        } else {
            this.currencyIsoCodes = new ArrayList<>();
            initCurrencyCodes();
        }
    }

    private void initCurrencyCodes() {
        try (CSVParser parser = new CSVParser(ResourceUtils.getResourceReader(NORMALIZATION_CURRENCIES_CSV), CSVFormat.DEFAULT)) {
            parser.forEach(r -> currencyIsoCodes.add(r.get(0)));
        } catch (Exception e) {
            throw new SdkException(e);
        }
    }

    /**
     * Extract the currency ISO code using string similarity
     *
     * @param text input text
     * @return Extracted currency or the input text if not found.
     */
    @Override
    public String normalize(String text) {
        if (text == null) {
            return null;
        }
        // Text is upper-cased and stripped to A–Z before comparing, so "us$" is compared as "US".
        String preProcessedText = removeNonLetters(text);
        // With no code reaching the threshold, the original text is returned.
        Pair<String, Double> result = Pair.of(text, 0.0);

        for (String isoCode : currencyIsoCodes) {
            Double similarityScore = stringSimilarity.similarity(preProcessedText, isoCode);
            // The strictly-greater test keeps the earlier code when two codes tie on score.
            if (similarityScore >= score && similarityScore > result.getRight()) {
                result = Pair.of(isoCode, similarityScore);
            }
        }
        return result.getLeft();
    }

    protected String removeNonLetters(String input) {
        return input.toUpperCase().replaceAll("[^A-Z]", "");
    }

}
