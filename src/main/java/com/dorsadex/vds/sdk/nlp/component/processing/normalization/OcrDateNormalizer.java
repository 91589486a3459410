package com.dorsadex.vds.sdk.nlp.component.processing.normalization;

import com.myml.gexp.chunker.Chunk;
import com.myml.gexp.chunker.Chunker;
import com.myml.gexp.chunker.Chunkers;
import com.myml.gexp.chunker.TextWithChunks;
import com.myml.gexp.chunker.common.GraphExpChunker;
import com.myml.gexp.chunker.common.typedef.GraphUtils;
import com.myml.gexp.graph.matcher.GraphRegExp;
import com.myml.gexp.graph.matcher.GraphRegExpMatchers;
import com.dorsadex.vds.sdk.api.annotation.Api;
import com.dorsadex.vds.sdk.api.annotation.Experimental;
import com.dorsadex.vds.sdk.api.nlp.normalization.Normalizer;

import java.time.DateTimeException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.ResolverStyle;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Normalize the date value to the configured format ('yyyy-MM-dd' by default). In case some information is unknown,
 * it is set the following way:
 * * If the year is unknown, use the year of the anchor date
 * * If the day is unknown use the flag {@link #firstDayOfMonth}
 * * If the century is unknown, set the <b>current century</b> and if the year is greater <b>than the current year</b>
 * - change century back by {@link #centuryShift}
 * If the date includes a month name and not digit, use the flag {@link #monthPriorDay} to set where the day or the month
 * goes first (month name can't be both the day and the year).
 * For dates when we treat digit value as a month, check that it is in the correct range.
 *
 * If after all consumed chunks were defined as a month, day or year, there is more chunks of the same type then the
 * first one is used. The rest is just ignored.
 *
 * Invalid dates won't be normalized: 2-33-2017
 *
 * Defaults: monthPriorDay == true, firstDayOfMonth == true.
 */
@Api
@Experimental
@Deprecated
public class OcrDateNormalizer implements Normalizer {

    /**
     * processDateChunk builds its string in this day-month-year order.
     */
    private static final DateTimeFormatter PARSE_FORMATTER = DateTimeFormatter.ofPattern("dd MM uuuu")
            .withResolverStyle(ResolverStyle.STRICT);
    private static final Pattern DIGITS = Pattern.compile("\\d+");
    private static final String TOKEN = "token";

    private final String formatPattern;
    /**
     * Built lazily from formatPattern on first use.
     */
    private transient DateTimeFormatter formatter;
    private final Map<String, String> monthMap = new HashMap<>();
    private LocalDate anchorDate = LocalDate.now();
    private boolean monthPriorDay = true;
    private boolean firstDayOfMonth = true;
    private boolean yearPriorDay = false;
    /**
     * Number of centuries subtracted when a two- or three-digit year would be later than the
     * anchor year.
     */
    private int centuryShift = 1;

    public OcrDateNormalizer() {
        this("yyyy-MM-dd", LocalDate.now());
    }

    public OcrDateNormalizer(LocalDate anchorDate) {
        this("yyyy-MM-dd", anchorDate);
    }

    public OcrDateNormalizer(String dateFormat) {
        this(dateFormat, LocalDate.now());
    }

    /**
     * This implementation takes the year of the anchor date as a base.
     *
     * @param pattern    - date format pattern of the result
     * @param anchorDate - date used for unknown years and centuries
     */
    public OcrDateNormalizer(final String pattern, final LocalDate anchorDate) {
        this.formatPattern = pattern;
        this.anchorDate = anchorDate;
        monthMap.put("jan", "01");
        monthMap.put("january", "01");
        monthMap.put("enero", "01");
        monthMap.put("feb", "02");
        monthMap.put("february", "02");
        monthMap.put("febrero", "02");
        monthMap.put("mar", "03");
        monthMap.put("march", "03");
        monthMap.put("marzo", "03");
        monthMap.put("apr", "04");
        monthMap.put("april", "04");
        monthMap.put("abr", "04");
        monthMap.put("abril", "04");
        monthMap.put("may", "05");
        monthMap.put("mayo", "05");
        monthMap.put("jun", "06");
        monthMap.put("june", "06");
        monthMap.put("junio", "06");
        monthMap.put("jul", "07");
        monthMap.put("july", "07");
        monthMap.put("julio", "07");
        monthMap.put("juI", "07");
        monthMap.put("ju]", "07");
        monthMap.put("aug", "08");
        monthMap.put("august", "08");
        monthMap.put("agosto", "08");
        monthMap.put("sep", "09");
        monthMap.put("sept", "09");
        monthMap.put("september", "09");
        monthMap.put("set", "09");
        monthMap.put("septiembre", "09");
        monthMap.put("oct", "10");
        monthMap.put("october", "10");
        monthMap.put("octubre", "10");
        monthMap.put("nov", "11");
        monthMap.put("november", "11");
        monthMap.put("noviembre", "11");
        monthMap.put("dec", "12");
        monthMap.put("december", "12");
        monthMap.put("dic", "12");
        monthMap.put("diciembre", "12");
    }

    /**
     * Default true.
     *
     * @param monthPriorDay - indicates whether month should be processed prior day
     */
    public OcrDateNormalizer setMonthPriorDay(boolean monthPriorDay) {
        this.monthPriorDay = monthPriorDay;
        return this;
    }

    public OcrDateNormalizer setFirstDayOfMonth(boolean firstDayOfMonth) {
        this.firstDayOfMonth = firstDayOfMonth;
        return this;
    }

    public OcrDateNormalizer setCenturyShift(int centuryShift) {
        // Zero is accepted despite the message.
        if (centuryShift < 0) {
            throw new IllegalArgumentException("The value should be positive.");
        }
        this.centuryShift = centuryShift;
        return this;
    }

    /**
     * Default false.
     *
     * @param yearPriorDay - indicates whether a month followed by a year is preferred over a month followed by a day
     */
    public OcrDateNormalizer setYearPriorDay(boolean yearPriorDay) {
        this.yearPriorDay = yearPriorDay;
        return this;
    }

    /**
     * Fixes characters that are typically misrecognized by OCR in dates.
     *
     * @param text
     * @return String with fixed OCR errors.
     */
    private String fixOcrErrors(String text) {
        return text.replace("Maio", "May")
                .replace("Au0", "Aug")
                .replace("Ju1", "Jul")
                .replace("juI", "Jul")
                .replace("ju]", "Jul")
                .replace("jui", "Jul")
                .replace("jut", "Jul")
                .replace("Ã\u0153UI", "Jul")
                .replace("D00", "Dec")
                .replace("Junlo", "Junio")
                .replace("Jullo", "Julio")
                .replaceAll("(?i:(?<!d|c|t|n|r|l)i)", "1") //If there is an 'i' in our text that is not "di" for example, we'll turn it to an 1.
                .replaceAll("(?i:(?<!ju|abri|apri))l", "1") //If there is an 'l' in our text that is not "jul" or "abril" for example, we'll turn it to an 1.
                .replaceAll("(\\d{2})7(\\d{2})", "$1/$2") //Turn "22723" to "22/23". This matcher doesn't take letters into consideration.
                .replaceAll("(?i:(?<!de|o)C)", "0")
                .replaceAll("(?i:(?<!juli|juni|st|may|marz|febrer|ener)o(?!ct|ber|v|st))","0") //If there is an 'o' in the text that is not "octubre" for example, turn it to 0
                .replaceAll("D(?i:(?!ec))", "0") //If there is a 'D' in the text that is not "Dec", turn it to 0
                .replaceAll("(?i:(?<!janua|feb|februa|ma|ap|octobe|novembe|noviemb|decembe|diciemb|septembe|septiemb|ene|octub))r", "1") //In case we have an 'r' in our text that is not part of a month name, turn it to 1
                .replaceAll("(?i:(?<!augu|ago)s(?!ep))", "5") //In case we have an 's' that is not "sep" or "agosto" turn it to 5
                .replaceAll("\\b(20\\d)\\s+(\\d)\\b", "$1$2") //Turn "201 3" to "2013"
                .replaceAll("(\\d+)([a-zA-Z]{3,})", "$1 $2") //Turn 20September to 20 September
                .replaceAll("([a-zA-Z]{3,})(\\d+)", "$1 $2"); //Turn September20 to September 20
    }

    private DateTimeFormatter getFormatter() {
        if (formatter == null) {
            formatter = DateTimeFormatter.ofPattern(formatPattern);
        }
        return formatter;
    }

    /**
     * Return null only if text is null
     */
    @Override
    public String normalize(final String text) {
        if (text == null) {
            return null;
        }

        String date = preProcess(text);
        Chunker pipeline = createDateChunker(monthPriorDay, yearPriorDay);
        DateChunk dateChunk = checkIfOnlyMonth(date);
        if (dateChunk == null) {
            dateChunk = getDateChunk(pipeline, date);
        }

        // A chunk is empty only when day, month and year are all missing.
        if (dateChunk.isEmpty()) {
            dateChunk = getDateChunk(pipeline, fixOcrErrors(date));

            if (dateChunk.isEmpty()) {
                return text;
            }
        }

        String dateString = processDateChunk(dateChunk);
        if (dateString == null) {
            return text;
        }

        // The built string can still be impossible, e.g. day 31 in April or month "null" for an
        // unknown name; the parse throws and the original text is returned.
        try {
            LocalDate localDate = LocalDate.parse(dateString, PARSE_FORMATTER);
            return localDate.format(getFormatter());
        } catch (DateTimeException e) {
            //total failed to normalize
            return text;
        }
    }

    private String processDateChunk(DateChunk dateChunk) {
        StringBuilder dateBuilder = new StringBuilder();

        // The order matters: month, then year, are appended, and the day is prepended last, giving
        // "dd MM yyyy".
        processMonth(dateBuilder, dateChunk);
        processYear(dateBuilder, dateChunk);
        processDay(dateBuilder, dateChunk);

        return dateBuilder.toString();
    }

    private void processMonth(StringBuilder dateBuilder, DateChunk dateChunk) {
        // One-digit months are zero-padded.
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

    private void processYear(StringBuilder dateBuilder, DateChunk dateChunk) {
        if (dateChunk.year != null) {
            // Years of one or more than four digits append nothing, so the final parse fails and
            // the text is returned unchanged.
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
            }
        } else {
            dateBuilder.append(anchorDate.getYear());
        }
    }

    private void processDay(StringBuilder dateBuilder, DateChunk dateChunk) {
        if (dateChunk.day != null) {
            String day;
            if (dateChunk.day.length() == 1) {
                day = "0" + dateChunk.day;
            } else {
                day = dateChunk.day;
            }
            dateBuilder.insert(0, day + " ");
        } else if (firstDayOfMonth) {
            dateBuilder.insert(0, "01 ");
        } else {
            // The builder holds "MM yyyy" here, and the day becomes the month's last day.
            String[] monthYear = dateBuilder.toString().split(" ");
            LocalDate date = LocalDate.of(Integer.valueOf(monthYear[1]), Integer.valueOf(monthYear[0]), 1);
            dateBuilder.insert(0, String.format("%02d", date.lengthOfMonth()) + " ");
        }
    }

    /**
     * digit is the number of anchor-year digits kept as the prefix. With anchor 2023 and "25",
     * 23-25<0 gives 20-1 + "25" = "1925"; "19" gives "2019".
     */
    private String defineCentury(String yearToNormalize, int digit) {
        String anchor = String.valueOf(anchorDate.getYear());
        int currentYear = Integer.parseInt(anchor.substring(2, 4));
        int currentCentury = Integer.parseInt(anchor.substring(0, digit));
        // For three-digit years this compares with the last two anchor digits but prefixes only
        // the first one.
        if (currentYear - Integer.parseInt(yearToNormalize) < 0) {
            return String.valueOf(currentCentury - centuryShift).concat(yearToNormalize);
        } else {
            return String.valueOf(currentCentury).concat(yearToNormalize);
        }
    }

    private DateChunk getDateChunk(Chunker pipeline, String text) {
        TextWithChunks textWithChunks = new TextWithChunks(text);
        Chunkers.execute(pipeline, textWithChunks);

        // Only the first chunk of each type is kept; later duplicates are ignored.
        Chunk day = getFirstChunk(textWithChunks, "day");
        Chunk month = getFirstChunk(textWithChunks, "month");
        Chunk year = getFirstChunk(textWithChunks, "year");

        return new DateChunk(getChunkContent(day), getChunkContent(month), getChunkContent(year));
    }

    private String getChunkContent(Chunk chunk) {
        return chunk == null ? null : chunk.getContent();
    }

    private Chunk getFirstChunk(TextWithChunks textWithChunks, String chunkType) {
        return textWithChunks.chunksByTypeOrdered(chunkType).findFirst().orElse(null);
    }

    private String preProcess(String s) {
        // The lookbehind binds only to "st"; "nd", "rd" and "th" are removed wherever they occur,
        // including inside words.
        return s.replaceAll("(?i)(?<=\\d)st|nd|rd|th", " ")
                .replace("\\", "1")
                .replaceAll("(?i) DE ", " ")
                .replaceAll("(?i) BE ", " ")
                .replaceAll("(?i) DEL ", " ")
                .replaceAll("(?i) BEL ", " ")
                .trim();
    }

    private DateChunk checkIfOnlyMonth(String text) {
        // A whole-text month name such as "Sep" gives the anchor year and the first or last day of
        // that month.
        if (monthMap.get(text.toLowerCase()) != null) {
            String month = monthMap.get(text.toLowerCase());
            String year = String.valueOf(anchorDate.getYear());
            String day;
            if (firstDayOfMonth) {
                day = "01";
            } else {
                LocalDate date = LocalDate.of(anchorDate.getYear(), Integer.valueOf(month), 1);
                day = String.format("%02d", date.lengthOfMonth());
            }
            return new DateChunk(day, month, year);
        } else {
            return null;
        }
    }

    /**
     * Matches a token of one to four digits whose value lies in [start, end].
     */
    private GraphRegExp.Matcher number(int start, int end) {
        return GraphExpChunker.match(GraphUtils.regexp("^\\d{1,4}$", GraphExpChunker.match(TOKEN)),
                match -> {
                    int value = Integer.parseInt(match.getText());
                    return value >= start && value <= end;
                }
        );
    }

    // Tokenizes the text and marks the day, month and year chunks of a date
    private Chunker createDateChunker(boolean monthDayRegularOrder, boolean yearMonthRegularOrder) {
        GraphRegExp.Matcher tokenMatcher = GraphExpChunker.match(TOKEN);

        GraphRegExp.Matcher monthName = GraphExpChunker.mark("month",
                GraphRegExpMatchers.or(
                        GraphUtils.regexp("(?i)^(January|enero|February|febrero|March|marzo|April|abril|May|mayo|June|junio|July|julio|August|agosto|September|septiembre|October|octubre|November|noviembre|December|diciembre|Jan|Feb|Mar|Apr|abr|Jun|Jul|Aug|Sept?|set|Oct|Nov|Dec|dic)$", tokenMatcher),
                        number(1, 12)));

        // The two-digit alternative needs a token that is also a number in 0-99; four-digit years
        // are limited to 1900-2100.
        GraphRegExp.Matcher year = GraphExpChunker.mark("year",
                GraphRegExpMatchers.or(
                        GraphUtils.regexp("\\w{2}", number(0, 99)),
                        number(1900, 2100)));

        GraphRegExp.Matcher day = GraphExpChunker.mark("day", number(1, 31));

        GraphRegExp.Matcher dayMonthMatcher = GraphExpChunker.group("day_month", GraphRegExpMatchers.seq(day, monthName));
        GraphRegExp.Matcher monthDayMatcher = GraphExpChunker.group("month_day", GraphRegExpMatchers.seq(monthName, day));
        GraphRegExp.Matcher monthYearMatcher = GraphExpChunker.group("month_year", GraphRegExpMatchers.seq(monthName, year));

        // The flag decides which of month-day or day-month is tried first when both would match.
        GraphRegExp.Matcher dayAndMonthMatcher = monthDayRegularOrder ?
                GraphRegExpMatchers.or(monthDayMatcher, dayMonthMatcher) :
                GraphRegExpMatchers.or(dayMonthMatcher, monthDayMatcher);

        GraphRegExp.Matcher monthAndYearMatcher = yearMonthRegularOrder ?
                GraphRegExpMatchers.or(monthYearMatcher, monthDayMatcher) :
                GraphRegExpMatchers.or(monthDayMatcher, monthYearMatcher);

        GraphRegExp.Matcher dayMonthYearCombination = GraphRegExpMatchers.seq(dayAndMonthMatcher, year);
        GraphRegExp.Matcher yearMonthDayCombination = GraphRegExpMatchers.seq(year, dayAndMonthMatcher);

        // Alternatives are tried in this order: day/month then year, year then day/month, and
        // finally month with year or day only.
        return Chunkers.pipeline(
                Chunkers.regexp(TOKEN, "\\w+"),
                new GraphExpChunker("date", GraphRegExpMatchers.or(
                        dayMonthYearCombination,
                        yearMonthDayCombination,
                        monthAndYearMatcher
                )).setDebugString(false)
        );
    }

    private static final class DateChunk {
        final String day;
        final String month;
        final String year;

        DateChunk(final String day, final String month, final String year) {
            this.day = day;
            this.month = month;
            this.year = year;
        }

        boolean isEmpty(){
            return day == null && month == null && year == null;
        }
    }
}
