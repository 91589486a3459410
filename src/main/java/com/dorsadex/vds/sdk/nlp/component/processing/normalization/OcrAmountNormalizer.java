/*
 * Turns an OCR-read money amount into a decimal string. The constructors load two CSV resources:
 * currency codes and symbols, joined into regex alternations, and a table of OCR character
 * substitutions. normalize strips a trailing period or comma, a leading or trailing currency code
 * and symbol, applies the substitutions and blanks out non-number characters. parseNumber then
 * picks the fraction by pattern and rounds to two places, and DecimalFormat renders the result; if
 * parsing fails, the input is returned unchanged.
 */
package com.dorsadex.vds.sdk.nlp.component.processing.normalization;

import com.dorsadex.nlp.uima.util.ResourceUtils;
import com.dorsadex.vds.sdk.api.annotation.Api;
import com.dorsadex.vds.sdk.api.annotation.Experimental;
import com.dorsadex.vds.sdk.api.exception.SdkException;
import com.dorsadex.vds.sdk.api.nlp.normalization.NumberNormalizer;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringJoiner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.lang3.StringUtils;

@Api
@Experimental
public class OcrAmountNormalizer implements NumberNormalizer {
    /**
     * Plain decimals with a dot and an optional leading minus go straight to BigDecimal, with no
     * separator cleanup.
     */
    private static final Pattern NUMBER_WITH_SIGN = Pattern.compile("-?\\d+\\.\\d+");
    /**
     * Group 1 takes the last one or two digits, after a space, comma, period or minus and before
     * an optional trailing minus, as the fraction.
     */
    private static final Pattern FLOAT_NUMBER = Pattern.compile(".+[ ,.\\-](\\d{1,2})-?");
    private static final Pattern ONLY_DIGITS = Pattern.compile("\\d+");
    private static final String DELIMITER = "|";
    private static final String ISO_CODE_HEADER = "ISO_code";
    private static final String SYMBOL_HEADER = "Symbol";

    private String currencyCodes;
    /**
     * Kept only when no code list is given; otherwise replaced by the symbols of the CSV rows
     * whose code is in the list.
     */
    private String currencySymbols = "\\$|€|£";
    private Map<String, String> ocrErrors = new HashMap<>();

    public OcrAmountNormalizer() {
        initCurrencies(null);
        initOcrErrors();
    }

    /**
     * Codes in the list are stripped even if the CSV lacks them, since currencyCodes is joined
     * from the list itself.
     */
    public OcrAmountNormalizer(List<String> currencyCodes) {
        initCurrencies(currencyCodes);
        initOcrErrors();
    }

    private void initOcrErrors() {
        try (CSVParser parser = new CSVParser(ResourceUtils.getResourceReader("normalization/ocr-number-errors.csv"),
                CSVFormat.DEFAULT)) {
            parser.forEach(r -> ocrErrors.put(r.get(0), r.get(1)));
        } catch (Exception e) {
            throw new SdkException(e);
        }

    }

    private void initCurrencies(List<String> currencyCodes) {
        try {
            StringJoiner codes = new StringJoiner(DELIMITER);
            try (CSVParser parser = new CSVParser(ResourceUtils.getResourceReader("normalization/currencies.csv"),
                    CSVFormat.DEFAULT.withHeader(ISO_CODE_HEADER, SYMBOL_HEADER))) {
                if (currencyCodes != null) {
                    StringJoiner symbols = new StringJoiner(DELIMITER);
                    parser.getRecords().stream()
                            .filter(r -> currencyCodes.contains(r.get(ISO_CODE_HEADER)))
                            .forEach(r -> symbols.add(r.get(SYMBOL_HEADER))
                            );
                    this.currencyCodes = StringUtils.join(currencyCodes, DELIMITER);
                    this.currencySymbols = symbols.toString();
                } else {
                    parser.forEach(r -> codes.add(r.get(ISO_CODE_HEADER)));
                    this.currencyCodes = codes.toString();
                }
            }
        } catch (Exception e) {
            throw new SdkException(e);
        }
    }

    /**
     * Normalize text to float number in U.S. format (#.00). If input is invalid,
     * return initial string. Return null only if input is null.
     */
    @Override
    public String normalize(String text) {
        return normalize(text, "#.00");
    }

    /**
     * Normalize text to float number according to provided pattern. If input is invalid,
     * return initial string. Return null only if input is null.
     */
    public String normalize(String text, String numberFormat) {
        if (text == null) {
            return null;
        }

        if (StringUtils.isBlank(text)) {
            return text;
        }

        String preProcessedText = preProcess(text);
        BigDecimal result = parseNumber(preProcessedText);

        if (result != null) {
            // Locale.US symbols make the decimal point a period whatever the default locale; with
            // "#.00", 1234.5 renders as "1234.50" and 0.5 as ".50".
            DecimalFormat decimalFormat = new DecimalFormat(numberFormat, new DecimalFormatSymbols(Locale.US));
            return decimalFormat.format(result);
        }

        return text;
    }

    /**
     * Parse the string input as a number. If input is invalid, return null.
     */
    public BigDecimal parseNumber(String input) {
        if (StringUtils.isBlank(input)) {
            return null;
        }

        BigDecimal result = null;
        // Input passed in directly can still hold letters: "ab,12" cleans to "ab12", and
        // BigDecimal throws on "ab.12", which ends as null.
        try {
            if (NUMBER_WITH_SIGN.matcher(input).matches()) {
                result = new BigDecimal(input);
            } else {
                String sign = input.startsWith("-") || input.endsWith("-") ? "-" : "";
                Matcher floatNumberMatcher = FLOAT_NUMBER.matcher(input);
                if (floatNumberMatcher.matches()) {
                    // For "1.234,56", group 1 is "56", cleaning gives "123456", the integer part
                    // is "1234" and the result is 1234.56.
                    String cleanedNumber = input.replaceAll("[ .,’'*\\-]", "");
                    String fractionalPart = floatNumberMatcher.group(1);
                    String integerPart = cleanedNumber.substring(0, cleanedNumber.length() - fractionalPart.length());
                    result = new BigDecimal(sign + integerPart + '.' + fractionalPart);
                } else {
                    // "12,345" fails the fraction pattern because three digits follow the comma,
                    // so all separators are dropped and it reads as 12345.
                    String numberWithoutDelimiters = input.replaceAll("[ .,’'*\\-]", "");
                    if (ONLY_DIGITS.matcher(numberWithoutDelimiters).matches()) {
                        result = new BigDecimal(sign + numberWithoutDelimiters);
                    }
                }
            }
        } catch (NumberFormatException e) {
            // do nothing
        }

        // HALF_UP to two places turns "-12.345" into -12.35.
        return result == null ? null : result.setScale(2, BigDecimal.ROUND_HALF_UP);
    }

    private String preProcess(String text) {
        // Text is non-blank here, so charAt is in range. Dropping a final period or comma lets
        // "12.5." parse as 12.50 rather than as 125.00.
        String result = (text.charAt(text.length() - 1) == '.' || text.charAt(text.length() - 1) == ',') ?
                text.substring(0, text.length() - 1) :
                text;
        result = removeCurrency(result);
        // Runs after currency removal, so codes and symbols are matched before the table rewrites
        // any characters.
        result = fixOCRErrors(result);
        return removeNonNumberSymbols(result);
    }

    protected String removeCurrency(String text) {
        return text.trim()
                .replaceAll("(^(" + currencyCodes + ")|(" + currencyCodes + ")$)", "")
                .replaceAll("(^(" + currencySymbols + ")|(" + currencySymbols + ")$)", "")
                .trim();
    }

    protected String fixOCRErrors(String text) {
        String result = text;
        for (Map.Entry<String, String> error : ocrErrors.entrySet()) {
            // Each replacement works on the output of the ones before it.
            result = result.replace(error.getKey(), error.getValue());
        }
        return result;
    }

    protected String removeNonNumberSymbols(String text) {
        // Inner spaces stay as separators: "1 234.56%" becomes "1 234.56", which parses as
        // 1234.56.
        return text.trim().replaceAll("[^0-9 ,.\\-]", " ").trim();
    }
}
