/*
 * Converts a free-text date such as "12/10/17" or "Sept 5 2020" into one output pattern. normalize
 * either maps a bare month word straight to a DateChunk or runs a graph-pattern chunker over word
 * tokens, taking the first day, month and year chunks it finds. processDateChunk then fills
 * missing parts from anchorDate and firstDayOfMonth and assembles "dd MM yyyy". That string is
 * parsed strictly and re-formatted with formatPattern. When nothing is detected or strict parsing
 * fails, the input comes back unchanged; instances are configured through Builder, which also
 * loads the month table.
 */
package com.dorsadex.vds.sdk.nlp.component.processing.normalization;

import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;
import com.myml.gexp.chunker.Chunk;
import com.myml.gexp.chunker.Chunker;
import com.myml.gexp.chunker.Chunkers;
import com.myml.gexp.chunker.TextWithChunks;
import com.myml.gexp.chunker.common.GraphExpChunker;
import com.myml.gexp.chunker.common.typedef.GraphUtils;
import com.myml.gexp.graph.matcher.GraphRegExp;
import com.dorsadex.nlp.uima.util.ResourceUtils;
import com.dorsadex.vds.sdk.api.annotation.Api;
import com.dorsadex.vds.sdk.api.annotation.Experimental;
import com.dorsadex.vds.sdk.api.exception.SdkException;
import com.dorsadex.vds.sdk.api.hypermodel.Resource;
import com.dorsadex.vds.sdk.api.nlp.normalization.Normalizer;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.DateTimeException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.ResolverStyle;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;

import static com.myml.gexp.graph.matcher.GraphRegExpMatchers.or;
import static com.myml.gexp.graph.matcher.GraphRegExpMatchers.seq;

/**
 * Date format normalizer.
 * Does attempt to detect all the separate parts of the date (day, month, year) independent from order and normalize it.
 * <p>
 * Supports the next month formats:
 * <ul>
 *     <li>1-12</li>
 *     <li>01-12</li>
 *     <li>month abbreviations jan - dec (sept is also accepted).</li>
 * </ul>
 *
 * Supports the next year formats:
 * <ul>
 *     <li>\d\d</li>
 *     <li>\d\d\d\d</li>
 * </ul>
 *
 * Supports the next day formats:
 * <ul>
 *     <li>1-31</li>
 *     <li>01-31</li>
 * </ul>
 */
@Api
@Experimental
public class DateFormatNormalizer implements Normalizer {

    /**
     * CSV whose first column is a month word and second its month number; initMonthMap lowercases
     * the words so lookups are case-insensitive.
     */
    private static final String MONTH_TO_INDEX_RESOURCE = "normalization/month-to-index.csv";

    /**
     * Used when the priority resource cannot be read or does not hold an exact DateFormatPriority
     * name.
     */
    private static final DateFormatPriority DEFAULT_DATE_FORMAT_PRIORITY = DateFormatPriority.MONTH_PRIOR_DAY;
    private static final Pattern DIGITS = Pattern.compile("\\d+");
    /**
     * Example: 5 March 2024 is written as "03/05/2024" under this default.
     */
    private static final String DEFAULT_DATE_PATTERN = "MM/dd/yyyy";
    private static final String TOKEN = "token";

    /**
     * STRICT with "uuuu" rejects impossible dates such as "31 04 2024" or "29 02 2023" instead of
     * adjusting them, so normalize returns its input for them.
     */
    private static final DateTimeFormatter PARSE_FORMATTER = DateTimeFormatter.ofPattern("dd MM uuuu")
            .withResolverStyle(ResolverStyle.STRICT);

    /**
     * Filled only by the Builder constructor, through initMonthMap.
     */
    private final Map<String, String> monthMap = new HashMap<>();

    private Resource formatResource;
    private String formatPattern;
    /**
     * Built lazily by getFormatter from formatPattern.
     */
    private transient DateTimeFormatter formatter;

    /**
     * Supplies the year when none is found and the century for two-digit years.
     */
    private LocalDate anchorDate = LocalDate.now();
    /**
     * Passed to createDateChunker, where true makes a month-then-number pair read as month and
     * year rather than month and day.
     */
    private boolean yearPriorDay = false;
    /**
     * Centuries subtracted by defineCentury when a two-digit year is later than the anchor's.
     */
    private int centuryShift = 1;
    /**
     * Memoized, so the format resource is read at most once per instance, on the first normalize
     * call.
     */
    private transient Supplier<DateFormatPriority> dateFormatPriority = Suppliers.memoize(this::readDateFormatPriority);

    /**
     * Chooses day 01 (true) or the month's last day (false) when the text gives no day.
     */
    private boolean firstDayOfMonth = true;

    private DateFormatNormalizer(Builder builder) {
        anchorDate = builder.anchorDate;
        formatResource = builder.formatResource;
        yearPriorDay = builder.yearPriorDay;
        centuryShift = builder.centuryShift;
        firstDayOfMonth = builder.firstDayOfMonth;

        formatPattern = builder.formatPattern;

        // Must run here: checkIfOnlyMonth and processMonth depend on monthMap being filled.
        initMonthMap();
    }

    private DateFormatNormalizer() {
    }

    /**
     * Takes effect on the next normalize, because the chunker is rebuilt on every call.
     */
    public void setYearPriorDay(boolean yearPriorDay) {
        this.yearPriorDay = yearPriorDay;
    }

    @Override
    public String normalize(String text) {
        if (StringUtils.isBlank(text)) {
            return text;
        }

        // Rebuilt per call from the memoized priority and the current yearPriorDay.
        Chunker pipeline = createDateChunker(dateFormatPriority.get(), yearPriorDay);

        // A whole text that is exactly a month word, in any case, skips the chunker entirely.
        DateChunk dateChunk = checkIfOnlyMonth(text);

        if (dateChunk == null) {
            dateChunk = getDateChunk(pipeline, text);
            // Empty only when no day, month or year chunk was found at all.
            if (dateChunk.isEmpty()) {
                return text;
            }
        }

        String dateString = processDateChunk(dateChunk);

        if (StringUtils.isBlank(dateString)) {
            return text;
        }

        try {
            // Example, with the default priority and pattern: "12/10/2017" gives month 12, day 10
            // and year 2017. That assembles "10 12 2017", which is output as "12/10/2017".
            LocalDate localDate = LocalDate.parse(dateString, PARSE_FORMATTER);
            return localDate.format(getFormatter());
        } catch (DateTimeException e) {
            return text;
        }
    }

    /**
     * Cached after the first call.
     */
    private DateTimeFormatter getFormatter() {
        if (formatter == null) {
            formatter = DateTimeFormatter.ofPattern(formatPattern).withLocale(Locale.ENGLISH);
        }
        return formatter;
    }

    private String processDateChunk(DateChunk dateChunk) {
        StringBuilder dateBuilder = new StringBuilder();

        // The month, year and day steps run in this order on purpose: processMonth writes the month
        // number first, processYear appends the year, and processDay then prepends the day,
        // giving "dd MM yyyy" for PARSE_FORMATTER.
        processMonth(dateBuilder, dateChunk);
        processYear(dateBuilder, dateChunk);
        processDay(dateBuilder, dateChunk);

        return dateBuilder.toString();
    }

    /**
     * Writes the month field; a one-digit month is zero-padded, and a month
     * word is mapped through monthMap, so an unknown word becomes the text "null" and the later
     * parse fails.
     */
    private void processMonth(StringBuilder dateBuilder, DateChunk dateChunk) {
        if (DIGITS.matcher(dateChunk.month).matches()) {
            if (dateChunk.month.length() == 1) {
                dateBuilder.append("0");
            }
            dateBuilder.append(dateChunk.month);
        } else {
            dateBuilder.append(monthMap.get(dateChunk.month.toLowerCase()));
        }
        dateBuilder.append(" ");
    }

    /**
     * Two-digit years go through defineCentury, three-character years keep only the first anchor
     * digit, four-digit years are copied, and any other length appends nothing, so the later parse
     * fails.
     */
    private void processYear(StringBuilder dateBuilder, DateChunk dateChunk) {
        if (dateChunk.year != null) {
            switch (dateChunk.year.length()) {
                case 2:
                    dateBuilder.append(defineCentury(dateChunk.year, 2));
                    break;
                case 3:
                    dateBuilder.append(defineCentury(dateChunk.year, 1));
                    break;
                case 4:
                    dateBuilder.append(dateChunk.year);
                    break;
                default:
                    break;
            }
        } else {
            // Without a year the anchor year is used, e.g. "12/10" with anchor 2024 becomes 10
            // December 2024.
            dateBuilder.append(anchorDate.getYear());
        }
    }

    /**
     * Writes the day field in front of "MM yyyy"; with no day found it uses
     * the first or the last day of the month, depending on firstDayOfMonth.
     */
    private void processDay(StringBuilder dateBuilder, DateChunk dateChunk) {
        if (dateChunk.day != null) {
            String day;
            if (dateChunk.day.length() == 1) {
                day = "0" + dateChunk.day;
            } else {
                day = dateChunk.day;
            }
            // Prepended, because month and year are already in the builder.
            dateBuilder.insert(0, day + " ");
        } else if (firstDayOfMonth) {
            dateBuilder.insert(0, "01 ");
        } else {
            // At this point the builder holds "MM yyyy", so index 0 is the month and index 1 is
            // the year.
            String[] monthYear = dateBuilder.toString().split(" ");
            LocalDate date =
                    LocalDate.of(Integer.valueOf(monthYear[1]),
                            Integer.valueOf(monthYear[0]), 1);
            // Example: month 02 of 2024 gives "29 02 2024".
            dateBuilder.insert(0, String.format("%02d", date.lengthOfMonth()) + " ");
        }
    }

    /**
     * Reads the whole resource, trims it and maps it to an enum constant. Any exception falls back
     * to the default, including a null formatResource, since the resource is opened inside the
     * try.
     */
    private DateFormatPriority readDateFormatPriority() {
        try (InputStream inputStream = formatResource.openInputStream()) {
            String priority = IOUtils.toString(inputStream, StandardCharsets.UTF_8);
            return DateFormatPriority.valueOf(priority.trim());
        } catch (Exception e) {
            return DEFAULT_DATE_FORMAT_PRIORITY;
        }
    }

    /**
     * Example with anchor 2024 and centuryShift 1: "30" is later than 24, so it becomes 20 - 1 =
     * 19, giving "1930". "15" stays in century 20, giving "2015".
     */
    private String defineCentury(String yearToNormalize, int digit) {
        String anchor = String.valueOf(anchorDate.getYear());
        int currentYear = Integer.parseInt(anchor.substring(2, 4));
        int currentCentury = Integer.parseInt(anchor.substring(0, digit));
        if (currentYear - Integer.parseInt(yearToNormalize) < 0) {
            return String.valueOf(currentCentury - centuryShift).concat(yearToNormalize);
        } else {
            return String.valueOf(currentCentury).concat(yearToNormalize);
        }
    }

    /**
     * Each field holds the text of the first chunk of its type, or null, so further matches in the
     * text are ignored.
     */
    private DateChunk getDateChunk(Chunker pipeline, String text) {
        TextWithChunks textWithChunks = new TextWithChunks(text);

        Chunkers.execute(pipeline, textWithChunks);

        Chunk day = getFirstChunk(textWithChunks, "day");
        Chunk month = getFirstChunk(textWithChunks, "month");
        Chunk year = getFirstChunk(textWithChunks, "year");

        return new DateChunk(
                getChunkContent(day),
                getChunkContent(month),
                getChunkContent(year)
        );
    }

    private String getChunkContent(Chunk chunk) {
        return chunk == null ? null : chunk.getContent();
    }

    /**
     * Takes the first chunk of that type in the order the chunker library returns them.
     */
    private Chunk getFirstChunk(TextWithChunks textWithChunks, String chunkType) {
        return textWithChunks.chunksByTypeOrdered(chunkType).findFirst().orElse(null);
    }

    /**
     * Returns null unless monthMap knows the text, so normalize then falls back to the chunker.
     * The month value from the map must be numeric for the last-day branch.
     */
    private DateChunk checkIfOnlyMonth(String text) {
        if (monthMap.get(text.toLowerCase()) != null) {
            String month = monthMap.get(text.toLowerCase());
            String year = String.valueOf(anchorDate.getYear());
            String day;
            if (firstDayOfMonth) {
                day = "01";
            } else {
                LocalDate date =
                        LocalDate.of(anchorDate.getYear(),
                                Integer.valueOf(month), 1);
                day = String.format("%02d", date.lengthOfMonth());
            }
            return new DateChunk(day, month, year);
        }
        return null;
    }

    /**
     * Creates a matcher for a number with single token.
     *
     * @param min minimal allowed value
     * @param max maximum allowed value
     * @return matcher
     */
    private GraphRegExp.Matcher number(int min, int max) {
        // parseInt cannot overflow here, because the token regexp limits the token to four digits.
        return GraphExpChunker.match(
                GraphUtils.regexp("^\\d{1,4}$", GraphExpChunker.match(TOKEN)),
                wrapper -> {
                    int value = Integer.parseInt(wrapper.getText());
                    return value >= min && value <= max;
                });
    }

    /**
     * Tokens are runs of word characters, so separators such as "/", "-" or spaces are only
     * boundaries and any of them works.
     */
    private Chunker createDateChunker(DateFormatPriority dateFormatPriority, boolean monthYearPrimaryFormat) {

        GraphRegExp.Matcher token = GraphExpChunker.match(TOKEN);

        GraphRegExp.Matcher month = GraphExpChunker.mark("month", or(
                GraphUtils.regexp("(?i)^(Jan|Feb|Mar|Apr|May|Jun|Jul|Aug|Sept?|Oct|Nov|Dec)$", token),
                number(1, 12)));
        // The year is either a two-character token between 0 and 99 or a four-digit token between
        // 1900 and 2100.
        GraphRegExp.Matcher year = GraphExpChunker.mark("year", or(
                GraphUtils.regexp("\\w{2}", number(0, 99)),
                number(1900, 2100)));
        GraphRegExp.Matcher day = GraphExpChunker.mark("day", number(1, 31));

        GraphRegExp.Matcher dayMonth = GraphExpChunker.group("day_month", seq(day, month));
        GraphRegExp.Matcher monthDay = GraphExpChunker.group("month_day", seq(month, day));
        GraphRegExp.Matcher monthYear = GraphExpChunker.group("month_year", seq(month, year));

        // Whichever pair is listed first is tried first. With MONTH_PRIOR_DAY, "12/10/2017" reads
        // as December 10; with DAY_PRIOR_MONTH it reads as 12 October.
        GraphRegExp.Matcher dayAndMonthMatcher = DateFormatPriority.MONTH_PRIOR_DAY == dateFormatPriority ?
                or(monthDay, dayMonth) : or(dayMonth, monthDay);

        // For two tokens such as "05 21", the default reads month 05 and day 21. With
        // monthYearPrimaryFormat it reads month 05 and year 21, which is 2021 with a 2024 anchor.
        GraphRegExp.Matcher monthAndYearMatcher = monthYearPrimaryFormat ?
                or(monthYear, monthDay) : or(monthDay, monthYear);

        // Alternatives cover day-month-year in either order, year-month-day, and two-part
        // month-day or month-year forms.
        return Chunkers.pipeline(
                Chunkers.regexp(TOKEN, "\\w+"),
                new GraphExpChunker("date", or(
                        seq(dayAndMonthMatcher, year),
                        seq(year, monthDay),
                        monthAndYearMatcher)).setDebugString(false));
    }

    /**
     * Any read or parse failure becomes an SdkException, so build fails rather than leaving an
     * empty month table.
     */
    private void initMonthMap() {
        try (CSVParser parser = new CSVParser(ResourceUtils.getResourceReader(MONTH_TO_INDEX_RESOURCE), CSVFormat.RFC4180)) {
            parser.forEach(record -> monthMap.put(record.get(0).toLowerCase(), record.get(1)));
        } catch (Exception e) {
            throw new SdkException(e);
        }
    }

    /**
     * Holds the same defaults as the normalizer's fields and passes every option to the private
     * constructor.
     */
    public final static class Builder {
        private Resource formatResource;
        private String formatPattern = DEFAULT_DATE_PATTERN;
        /**
         * Taken when the Builder is created, not when the normalizer is built.
         */
        private LocalDate anchorDate = LocalDate.now();
        private boolean yearPriorDay = false;
        private int centuryShift = 1;
        private boolean firstDayOfMonth = true;

        public Builder formatResource(Resource formatResource) {
            this.formatResource = formatResource;
            return this;
        }

        public Builder formatPattern(String formatPattern) {
            this.formatPattern = formatPattern;
            return this;
        }

        public Builder anchorDate(LocalDate anchorDate) {
            this.anchorDate = anchorDate;
            return this;
        }

        public Builder yearPriorDay(boolean yearPriorDay) {
            this.yearPriorDay = yearPriorDay;
            return this;
        }

        public Builder centuryShift(int centuryShift) {
            // Zero is accepted and keeps every two-digit year in the anchor's century.
            if (centuryShift < 0) {
                throw new IllegalArgumentException("The value should be positive.");
            }
            this.centuryShift = centuryShift;
            return this;
        }

        public Builder firstDayOfMonth(boolean firstDayOfMonth) {
            this.firstDayOfMonth = firstDayOfMonth;
            return this;
        }

        /**
         * Loads the month table, so a missing month CSV surfaces here as an SdkException.
         */
        public DateFormatNormalizer build() {
            return new DateFormatNormalizer(this);
        }
    }

    /**
     * Raw day, month and year texts as found, before padding and century handling; each may be
     * null.
     */
    private static final class DateChunk {

        final String day;
        final String month;
        final String year;

        DateChunk(String day, String month, String year) {
            this.day = day;
            this.month = month;
            this.year = year;
        }

        boolean isEmpty() {
            return day == null && month == null && year == null;

        }
    }
}
