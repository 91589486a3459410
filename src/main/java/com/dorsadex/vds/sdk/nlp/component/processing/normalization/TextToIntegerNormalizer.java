package com.dorsadex.vds.sdk.nlp.component.processing.normalization;

import com.dorsadex.nlp.uima.util.ResourceUtils;
import com.dorsadex.vds.sdk.api.annotation.Api;
import com.dorsadex.vds.sdk.api.annotation.Experimental;
import com.dorsadex.vds.sdk.api.exception.SdkException;
import com.dorsadex.vds.sdk.api.nlp.normalization.NumberNormalizer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;

/**
 * Converts string to integer.
 */
@Api
@Experimental
public class TextToIntegerNormalizer implements NumberNormalizer {

    private static final String HUNDRED = "hundred";
    private static final String THOUSAND = "thousand";
    private static final String MILLION = "million";
    private static final String BILLION = "billion";

    /**
     * Word-to-value entries from numbers.csv, added into the running group.
     */
    private Map<String, Integer> small = new HashMap<>();
    private Map<String, Integer> magnitude = new HashMap<>();

    public TextToIntegerNormalizer() {
        try {
            // Loaded once per instance; a missing resource or a non-integer value throws
            // SdkException.
            URL numbersURL = ResourceUtils.getResource("normalization/numbers.csv");
            try (CSVParser parser = new CSVParser(new BufferedReader(
                    new InputStreamReader(numbersURL.openStream(), StandardCharsets.UTF_8)), CSVFormat.DEFAULT)) {
                parser.forEach(r -> {
                    small.put(r.get(0), Integer.valueOf(r.get(1)));
                });
            }
        } catch (Exception e) {
            throw new SdkException(e);
        }

        magnitude.put(THOUSAND, 1_000);
        magnitude.put(MILLION, 1_000_000);
        magnitude.put(BILLION, 1_000_000_000);
    }

    /**
     * Converts number input string to string Integer.
     *
     * @param text string to normalize
     * @return Integer converted to string, or {@code text} itself if it can't be parsed
     */
    public String normalize(String text) {
        return normalize(text, "#");
    }

    /**
     * Converts number input string to string Integer based on {@code numberFormat}.
     * <p>
     * Formatting e.g.:<br>
     * input: '-123'<br>
     * {@code numberFormat}: "#,##0.00"<br>
     * output: "-123.00"<br>
     *
     * @param text        string to normalize
     * @param numberFormat format of Integer which will appear in output string
     * @return Integer converted to string based on {@code numberFormat}, or {@code text} itself if it can't be parsed
     */
    public String normalize(String text, String numberFormat) {
        try {
            if (text == null) {
                return null;
            }
            Integer result = normalizeNumber(text);
            // A bad numberFormat throws IllegalArgumentException, which is not caught here.
            DecimalFormat decimalFormat = new DecimalFormat(numberFormat);
            return decimalFormat.format(result);
        } catch (NumberFormatException | ArithmeticException e) {
            return text;
        }
    }

    protected int normalizeNumber(String input) {
        // A digit-and-dash string like "1-2" passes this check but parseInt rejects it, so the
        // original text is returned.
        if (input.matches("[-0-9]+")) {
            return Integer.parseInt(input);
        }

        // Lowercasing uses the default locale here, unlike TextToDateNormalizer, which uses
        // Locale.ROOT.
        String[] words = input.toLowerCase().split("\\s+");
        int sign = 1;
        // A lone "minus" leaves an empty word list, which parses as 0.
        if ("minus".equals(words[0]) || "-".equals(words[0])) {
            sign = -1;
            String[] wordsWithoutSign = new String[words.length - 1];
            System.arraycopy(words, 1, wordsWithoutSign, 0, words.length - 1);
            words = wordsWithoutSign;
        }

        return sign * parseInteger(words);
    }

    protected int parseInteger(String[] words) {
        Integer mainPart = 0;
        Integer currentPart = 0;
        for (String word : words) {
            Integer parsedValue = small.get(word);
            if (parsedValue != null) {
                currentPart += parsedValue;
            } else if (HUNDRED.equals(word) && currentPart != 0) {
                currentPart *= 100;
            } else {
                parsedValue = magnitude.get(word);
                if (parsedValue == null) {
                    throw new NumberFormatException("Unknown number: '" + word + "'");
                }
                // Ends a group, e.g. "two hundred five thousand six" gives 205 * 1000 + 6 =
                // 205006. A magnitude word with no count adds 0.
                mainPart = Math.addExact(mainPart, Math.multiplyExact(currentPart, parsedValue));
                currentPart = 0;
            }
        }
        return Math.addExact(mainPart, currentPart);
    }

}
