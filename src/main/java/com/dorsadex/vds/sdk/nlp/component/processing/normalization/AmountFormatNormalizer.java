/*
 * Turns free-text amounts into a decimal string in a DecimalFormat pattern. The text's last
 * character is dropped if it is a dot or comma, and every character other than a digit, space,
 * comma, dot or hyphen becomes a space. A simple one-decimal number is parsed directly. Otherwise
 * the last one or two digits after a separator become the fraction and all separators are stripped
 * from the rest. The value is rounded to two places and formatted with the locale's symbols; the
 * original text comes back unchanged whenever no number results.
 */
package com.dorsadex.vds.sdk.nlp.component.processing.normalization;

import com.dorsadex.vds.sdk.api.annotation.Api;
import com.dorsadex.vds.sdk.api.annotation.Experimental;
import com.dorsadex.vds.sdk.api.hypermodel.Resource;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * <h1>Normalizer for Amount format</h1>
 *
 * <p>Normalizer can be used to normalize text containing amounts.<br>
 * This class requires {@link Locale} and {@link String} number format to work properly with it.
 * <p>
 * The locale is read from the locale resource on first use. The number format provided during construction
 * (or {@link #DEFAULT_FORMAT} if none was provided) is used by {@link #normalize(String)}. Otherwise see
 * {@link #normalize(String, String)} for specification of the number format.
 * <p>
 * If the text could not be parsed as a number no normalization is performed. The formatting of the parsed
 * number is handled by {@link DecimalFormat}.
 *
 * <h2>Examples:</h2>
 * Normalize with the format "#.00" and an English locale
 *
 * <pre>
 *    AmountFormatNormalizer normalizer = new AmountFormatNormalizer(localeResource, "#.00");
 *    assertEquals("1.23", normalizer.normalize("1.23"));
 *    assertEquals("1.23", normalizer.normalize("1,23"));
 *    assertEquals("12.30", normalizer.normalize("1  2 \u20193 "));
 *    assertEquals("1.23", normalizer.normalize("1 23"));
 *    assertEquals("1.23", normalizer.normalize("1,23-"));
 *    assertEquals("-1.23", normalizer.normalize("-1.23"));
 *    assertEquals("12.30", normalizer.normalize("12,3"));
 *    assertEquals("12.30", normalizer.normalize("12.3"));
 *    assertEquals("12.30", normalizer.normalize("1 2 3"));
 *    assertEquals("123.00", normalizer.normalize("123"));
 *    assertEquals("1230.00", normalizer.normalize("1 230"));
 *    assertEquals("12.00", normalizer.normalize("12"));
 *    assertEquals("123454638.00", normalizer.normalize("12345.4638"));
 *    assertEquals("-123454638.00", normalizer.normalize("-12345.4638"));
 *    assertEquals("12345.46", normalizer.normalize("1.2345.46"));
 *    assertEquals("1000.10", normalizer.normalize("1000.1"));
 *    assertEquals("1000.10", normalizer.normalize("1,000.1"));
 *    assertEquals("100000.10", normalizer.normalize("100,000.1"));
 *    assertEquals("1000000.10", normalizer.normalize("1,000,000.1"));
 *    assertEquals("100350.10", normalizer.normalize("10,03,50.1"));
 *    assertEquals("1.10", normalizer.normalize("0.1,1-"));
 *  </pre>
 */

@Api
@Experimental
public class AmountFormatNormalizer extends BaseNumberFormatNormalizer {

  /**
   * Matches only digits, a dot and exactly one digit, such as "12.3" or "-12.3". "12.34" or
   * "1,2.3" fail and go through the separator logic instead.
   */
  private static final Pattern DECIMAL_NUMBER_WITH_SIGN_PATTERN = Pattern.compile("-?\\d+\\.\\d");
  private static final String DEFAULT_FORMAT = "#.00";
  // Separator symbols that are removed from the number before parsing
  private static final String DELIMITERS_PATTERN = "[ .,’'*\\-]";
  // Float number contains a separator symbol (space, comma, dot or hyphen) followed by 1 or 2 digits
  private static final Pattern FLOAT_NUMBER_PATTERN = Pattern.compile(".+[ ,.\\-](\\d{1,2})-?");
  /**
   * Everything not matched here is replaced with a space, so apostrophes, asterisks and currency
   * signs end up as spaces before the delimiters are removed.
   */
  private static final String NON_NUMBERS_PATTERN = "[^0-9 ,.\\-]";
  private static final Pattern ONLY_DIGITS_PATTERN = Pattern.compile("\\d+");

  /**
   * Pattern used by the one-argument normalize; the three-argument overload ignores it.
   */
  private String numberFormat;

  private AmountFormatNormalizer() {
    this.numberFormat = DEFAULT_FORMAT;
  }

  /**
   * Creates normalizer with {@link #DEFAULT_FORMAT} number format.
   *
   * @param localeResource
   *          resource with serialized java.util.Locale object
   */
  public AmountFormatNormalizer(Resource localeResource) {
    this(localeResource, DEFAULT_FORMAT);
  }

  /**
   * Creates normalizer.
   *
   * @param localeResource
   *          resource with serialized java.util.Locale object
   * @param numberFormat
   *          number format pattern for DecimalFormat
   */
  public AmountFormatNormalizer(Resource localeResource, String numberFormat) {
    super(localeResource);
    this.numberFormat = numberFormat;
  }

  @Override
  public String normalize(String text) {
    return normalize(text, numberFormat);
  }

  /**
   * Normalizes text to amount format. Removes non-number symbols and treats the last 1 or 2 digits
   * after a separator as the fractional part.
   *
   * @param text
   *          text to be normalized
   * @param numberFormat
   *          format of number
   * @return formatted amount if possible, original text if it could not be parsed or text is empty
   */
  public String normalize(String text, String numberFormat) {
    // The locale comes from the memoized supplier, so the resource is read once on the first call
    // that reaches this overload.
    return normalize(text, numberFormat, localeSupplier.get());
  }

  /**
   * Normalizes text to amount format. Removes non-number symbols and treats the last 1 or 2 digits
   * after a separator as the fractional part.
   *
   * @param text
   *          text to be normalized
   * @param numberFormat
   *          format of number
   * @param locale
   *          locale to use in formatting
   * @return formatted amount if possible, original text if it could not be parsed or text is empty
   */
  public String normalize(String text, String numberFormat, Locale locale) {
    // Returning early also protects removeBackPunctuation, which reads the last character and
    // would fail on an empty string.
    if (StringUtils.isEmpty(text)) {
      return text;
    }
    String preProcessedText = preProcessText(text);

    Optional<BigDecimal> transformedText = transformText(preProcessedText);
    if (transformedText.isPresent()) {
      // Called only when parsing succeeded.
      return getFormattedText(numberFormat, transformedText.get(), locale);
    }
    // The untouched input is returned, not the preprocessed text, so a failed parse leaves the
    // value exactly as it was.
    return text;
  }

  private String getFormattedText(String numberFormat, BigDecimal transformedText, Locale locale) {
    // The pattern's '.' is printed with the locale's decimal separator, so "#.00" with a locale
    // that uses a comma prints 1.23 as "1,23". With "#", a value below one loses its leading zero,
    // for example ".50".
    return new DecimalFormat(numberFormat, new DecimalFormatSymbols(locale)).format(transformedText);
  }

  private Optional<BigDecimal> transformText(String input) {
    // Text made only of symbols, such as "." or "abc", is blank after preprocessing and so yields
    // no number.
    if (StringUtils.isBlank(input)) {
      return Optional.empty();
    }
    BigDecimal number = null;
    try {
      if (DECIMAL_NUMBER_WITH_SIGN_PATTERN.matcher(input).matches()) {
        number = new BigDecimal(input);
      } else {
        number = transformToDecimal(input);
      }

    } catch (NumberFormatException e) {
      // We cannot parse this text as a number. Let's remain number as null; Optional.empty() will be returned
    }

    // HALF_UP rounds the halfway case up, so 1.005 becomes 1.01 before formatting.
    return number == null ? Optional.empty()
            : Optional.of(number.setScale(2, RoundingMode.HALF_UP));
  }

  private String preProcessText(String text) {
    String result = removeBackPunctuation(text);
    result = removeNonNumberSymbols(result);
    return result;
  }

  private String removeBackPunctuation(String text) {
    // Only one trailing dot or comma is removed, so "12." becomes "12" and is read as an integer
    // rather than as a fraction.
    return text.charAt(text.length() - 1) == '.' || text.charAt(text.length() - 1) == ','
            ? text.substring(0, text.length() - 1)
            : text;
  }

  private String removeNonNumberSymbols(String text) {
    return text.trim().replaceAll(NON_NUMBERS_PATTERN, " ").trim();
  }

  private BigDecimal transformToDecimal(String input) {
    Matcher matcher = FLOAT_NUMBER_PATTERN.matcher(input);
    if (matcher.matches()) {
      return transformFloatToDecimal(input, matcher);
    }
    return transformIntegerToDecimal(input);
  }

  private BigDecimal transformIntegerToDecimal(String input) {
    String numberWithoutDelimiters = removeDelimiters(input);
    // The check rejects input that is empty after stripping, such as "-", so it yields null
    // instead of an exception.
    if (ONLY_DIGITS_PATTERN.matcher(numberWithoutDelimiters).matches()) {
      // The sign comes from the first character only; a trailing hyphen, as in "1,23-", is removed
      // and does not make the value negative.
      return new BigDecimal(getSign(input) + numberWithoutDelimiters);
    }
    return null;
  }

  /**
   * For "1,000.1", the delimiters are stripped to "10001" and the captured fraction is "1", so the
   * integer part is "1000" and the result is 1000.1. The pattern already guarantees that the
   * fraction digits are the last digits of the stripped string.
   */
  private BigDecimal transformFloatToDecimal(String input, Matcher matcher) {
    String numberWithoutDelimiters = removeDelimiters(input);
    String fractionalPart = matcher.group(1);
    String integerPart = numberWithoutDelimiters.substring(0,
            numberWithoutDelimiters.length() - fractionalPart.length());
    return new BigDecimal(getSign(input) + integerPart + "." + fractionalPart);
  }

  private String getSign(String input) {
    return input.startsWith("-") ? "-" : "";
  }

  private String removeDelimiters(String input) {
    return input.replaceAll(DELIMITERS_PATTERN, StringUtils.EMPTY);
  }
}
