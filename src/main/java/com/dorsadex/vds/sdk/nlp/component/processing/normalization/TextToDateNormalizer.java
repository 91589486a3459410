/*
 * Turns text into a formatted date relative to an anchor date. Whole-text idioms such as today,
 * now, tomorrow and yesterday are checked first. Otherwise a word-by-word scan looks each word up
 * in four integer dictionaries read from CSV resources (days of week, periods, number words,
 * directions) and combines the hits into a day offset. The result is formatted with a lazily built
 * formatter. When nothing is recognized, the original text comes back unchanged.
 */
package com.dorsadex.vds.sdk.nlp.component.processing.normalization;

import com.dorsadex.nlp.uima.util.ResourceUtils;
import com.dorsadex.vds.sdk.api.annotation.Api;
import com.dorsadex.vds.sdk.api.annotation.Experimental;
import com.dorsadex.vds.sdk.api.exception.SdkException;
import com.dorsadex.vds.sdk.api.nlp.normalization.Normalizer;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.lang3.ObjectUtils;

/**
 * Looks for date or date idioms in the text and converts it to string interpretation.
 */
@Api
@Experimental
public class TextToDateNormalizer implements Normalizer {
    private static final String NOW = "now";
    private static final String TODAY = "today";
    private static final String TOMORROW = "tomorrow";
    private static final String YESTERDAY = "yesterday";

    private final String formatPattern;
    /**
     * Marked transient, so the field can be null after deserialization; getFormatter rebuilds it
     * from formatPattern. An invalid pattern therefore fails on the first successful normalize,
     * not at construction.
     */
    private transient DateTimeFormatter formatter;

    private LocalDate anchorDate = LocalDate.now();

    private final Map<String, Integer> daysOfWeek = new HashMap<>();
    private final Map<String, Integer> directions = new HashMap<>();
    private final Map<String, Integer> periods = new HashMap<>();
    private final Map<String, Integer> numbers = new HashMap<>();

    /**
     * Default constructor which uses {@code yyyy-MM-dd} date format.
     */
    public TextToDateNormalizer() {
        this("yyyy-MM-dd", LocalDate.now());
    }

    /**
     * Normalizes to given date format.
     *
     * @param dateFormat date format, @see https://docs.oracle.com/javase/8/docs/api/java/time/format/DateTimeFormatter.html
     */
    public TextToDateNormalizer(String dateFormat) {
        this(dateFormat, LocalDate.now());
    }

    /**
     * Normalization will be performing starting from @anchorDate.
     *
     * @param anchorDate date to start search from
     */
    public TextToDateNormalizer(LocalDate anchorDate) {
        this("yyyy-MM-dd", anchorDate);
    }

    /**
     * Initializes class with @anchorDate and @dateFormat of normalization.
     *
     * @param dateFormat date format, @see https://docs.oracle.com/javase/8/docs/api/java/time/format/DateTimeFormatter.html
     * @param anchorDate anchor date for search
     */
    public TextToDateNormalizer(String dateFormat, LocalDate anchorDate) {
        this.anchorDate = anchorDate;
        this.formatPattern = dateFormat;
        try {
            fillDictionary(numbers, "normalization/numbers.csv");
            fillDictionary(daysOfWeek, "normalization/daysOfWeek.csv");
            fillDictionary(directions, "normalization/directions.csv");
            fillDictionary(periods, "normalization/periods.csv");
        } catch (Exception e) {
            throw new SdkException(e);
        }
    }

    /**
     * The second column must parse as an Integer, otherwise construction fails with SdkException;
     * a duplicate key keeps the later row.
     */
    private void fillDictionary(Map<String, Integer> dictionary, String dictionaryFileName) {
        try (CSVParser parser = new CSVParser(ResourceUtils.getResourceReader(dictionaryFileName), CSVFormat.DEFAULT)) {
            parser.forEach(r -> {
                dictionary.put(r.get(0), Integer.valueOf(r.get(1)));
            });
        } catch (Exception e) {
            throw new SdkException(e);
        }
    }

    private DateTimeFormatter getFormatter() {
        if (formatter == null) {
            formatter = DateTimeFormatter.ofPattern(formatPattern);
        }
        return formatter;
    }

    @Override
    public String normalize(String text) {
        if (text == null) {
            return null;
        }
        String lowerText = text.toLowerCase(Locale.ROOT);
        // firstNonNull receives both values already computed, so parseDate runs even when an idiom
        // matched. Input is lowercased with Locale.ROOT, so dictionary keys only match if they are
        // lower case.
        LocalDate result = ObjectUtils.firstNonNull(findIdioms(lowerText, anchorDate), parseDate(lowerText, anchorDate));

        return result == null ? text : result.format(getFormatter());
    }

    protected LocalDate parseDate(String text, LocalDate anchorDate) {
        int shift = 0;
        int direction = 0;
        int dayOfWeek = -1;
        int multiplier = 1;

        // Punctuation stays attached to words, so "monday," matches no dictionary; leading
        // whitespace yields an empty first word.
        String[] words = text.split("\\s+");
        for (String word : words) {
            // A word found in several dictionaries counts only for the first match in this order:
            // day, period, number word, digits, direction. A later day or direction overrides an
            // earlier one.
            Integer currentValue = daysOfWeek.get(word);
            if (currentValue != null) {
                dayOfWeek = currentValue;
                continue;
            }

            currentValue = periods.get(word);
            if (currentValue != null) {
                shift += currentValue;
                continue;
            }

            currentValue = numbers.get(word);
            if (currentValue != null) {
                // The first number replaces the default 1 and later ones add to it: with number
                // words worth 20 and 3, "twenty three" gives 23.
                multiplier = multiplier == 1 ? currentValue : multiplier + currentValue;
                continue;
            }

            if (isNumber(word)) {
                int number = Integer.parseInt(word);
                multiplier = multiplier == 1 ? number : multiplier + number;
                continue;
            }

            currentValue = directions.get(word);
            if (currentValue != null) {
                direction = currentValue;
            }
        }

        // A bare number, with no day, period or direction, yields null.
        if (shift == 0 && direction == 0 && dayOfWeek == -1) {
            return null;
        }

        if (dayOfWeek == -1) {
            // The cast makes the product long, so it cannot overflow int. Direction 0 with a
            // period gives offset 0, that is, the anchor date itself.
            return anchorDate.plusDays((long) direction * multiplier * shift);
        }

        // getValue is ISO (Monday 1 to Sunday 7). With the anchor on a Wednesday (3), day value 5,
        // direction 1, multiplier 1 and shift 7, the offset is 7 + 5 - 3 = 9 days.
        int anchorDayOfWeek = anchorDate.getDayOfWeek().getValue();
        return anchorDate.plusDays((long) direction * multiplier * shift + dayOfWeek - anchorDayOfWeek);
    }

    private boolean isNumber(String input) {
        // At most nine digits keeps Integer.parseInt within int range; longer digit runs fall
        // through to the direction lookup.
        return input.matches("\\d{1,9}");
    }

    /**
     * Matches only when the whole string is one idiom; called directly it is case-sensitive,
     * because only normalize lowercases first.
     */
    public LocalDate findIdioms(String text, LocalDate anchorDate) {
        if (TODAY.equals(text) || NOW.equals(text)) {
            return anchorDate;
        }

        if (TOMORROW.equals(text)) {
            return anchorDate.plusDays(1);
        }

        if (YESTERDAY.equals(text)) {
            return anchorDate.minusDays(1);
        }

        return null;
    }
}
