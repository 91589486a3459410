/*
 * Checks date normalizers against a fixed anchor date, a Wednesday, that fills in missing parts
 * and resolves relative phrases. priority() builds an in-memory Resource whose stream holds the
 * given text, used as a date-order setting; its getPath throws, so only the stream is read. The
 * tests cover default and configured output patterns, day and month order, two-digit years, the
 * first or last day for a month-only input, OCR letter fixes, and words for dates and numbers.
 */
package com.dorsadex.vds.sdk.nlp.component.processing.normalization;

import com.dorsadex.vds.sdk.api.hypermodel.Resource;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.time.LocalDate;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class DateNormalizersTest {
    /**
     * A missing year comes from this date; for example Dec alone becomes 12/01/2024.
     */
    private static final LocalDate ANCHOR = LocalDate.of(2024, 3, 13);

    private static Resource priority(String name) {
        return new Resource() {
            @Override
            public InputStream openInputStream() {
                return new ByteArrayInputStream(name.getBytes(StandardCharsets.UTF_8));
            }

            @Override
            public Path getPath() {
                throw new UnsupportedOperationException();
            }
        };
    }

    @Test
    void dateFormatNormalizerFindsTheFirstDateInTheTokens() {
        DateFormatNormalizer normalizer = new DateFormatNormalizer.Builder().anchorDate(ANCHOR).build();
        // The default output is MM/dd/yyyy, so ISO and month-name inputs all become 12/10/2017.
        assertEquals("12/10/2017", normalizer.normalize("12/10/2017"));
        assertEquals("12/10/2017", normalizer.normalize("2017-12-10"));
        assertEquals("12/10/2017", normalizer.normalize("10 Dec 2017"));
        assertEquals("09/05/2017", normalizer.normalize("Sep 5, 17"));
        // The two-digit year 30 is expected as 1930, while 17 and 00 become 2017 and 2000.
        assertEquals("05/03/1930", normalizer.normalize("5/3/30"));
        assertEquals("05/03/2000", normalizer.normalize("5/3/00"));
        // Only the first of two dates in the text is used.
        assertEquals("03/07/2019", normalizer.normalize("Invoice date: 3.7.2019 due 4.8.2019"));
        // 05 20 is read as month and day, with the year taken from the anchor.
        assertEquals("05/20/2024", normalizer.normalize("05 20"));
        assertEquals("12/01/2024", normalizer.normalize("Dec"));
        // The impossible dates 02/30 and 13/13 are expected back unchanged.
        assertEquals("02/30/2017", normalizer.normalize("02/30/2017"));
        assertEquals("13/13/2017", normalizer.normalize("13/13/2017"));
        normalizer.setYearPriorDay(true);
        // With the year read before the day, 05 20 becomes May 2020 with day 1.
        assertEquals("05/01/2020", normalizer.normalize("05 20"));
    }

    @Test
    void dateFormatNormalizerBuilderSetsOrderAndDefaults() {
        DateFormatNormalizer dayFirst = new DateFormatNormalizer.Builder().anchorDate(ANCHOR)
                .formatResource(priority("DAY_PRIOR_MONTH\n")).build();
        // DAY_PRIOR_MONTH reads 12/10 as day 12 of October and prints 10/12/2017; month-name input
        // is not affected.
        assertEquals("10/12/2017", dayFirst.normalize("12/10/2017"));
        assertEquals("09/05/2017", dayFirst.normalize("Sep 5, 17"));

        DateFormatNormalizer lastDay = new DateFormatNormalizer.Builder().anchorDate(ANCHOR)
                .formatPattern("yyyy-MM-dd").firstDayOfMonth(false).build();
        // With firstDayOfMonth off, the last day is filled in: 28 for February 2023, and 31
        // December in the anchor year for Dec.
        assertEquals("2023-02-28", lastDay.normalize("Feb 2023"));
        assertEquals("2024-12-31", lastDay.normalize("Dec"));

        // A negative century shift is rejected as soon as the builder receives it.
        assertThrows(IllegalArgumentException.class, () -> new DateFormatNormalizer.Builder().centuryShift(-1));
    }

    @Test
    void ocrDateNormalizerReadsMonthNamesAndRetriesWithOcrFixes() {
        OcrDateNormalizer normalizer = new OcrDateNormalizer(ANCHOR);
        // The output is yyyy-MM-dd. Ordinal suffixes and Spanish month names joined by DE are
        // read.
        assertEquals("2017-03-05", normalizer.normalize("March 5th, 2017"));
        assertEquals("2017-03-05", normalizer.normalize("5 DE MARZO DE 2017"));
        // The digits with O in them are expected to be fixed by a retry, giving 2019-12-10.
        assertEquals("2019-12-10", normalizer.normalize("Dec 1O, 2O19"));
        assertEquals("2024-02-01", normalizer.normalize("febrero"));
        assertEquals("2017-05-12", normalizer.normalize("05/12/17"));
        // A lone month name gives its first day in the anchor year, but 2 feb is expected back
        // unchanged, as is the invalid April 31.
        assertEquals("2 feb", normalizer.normalize("2 feb"));
        assertEquals("April 31, 2017", normalizer.normalize("April 31, 2017"));
        assertEquals("2023-02-28", new OcrDateNormalizer(ANCHOR).setFirstDayOfMonth(false).normalize("Feb 2023"));
        // With month-first reading off, 05/12/17 is read as 5 December and printed in the given
        // MM/dd/yyyy pattern.
        assertEquals("12/05/2017", new OcrDateNormalizer("MM/dd/yyyy", ANCHOR).setMonthPriorDay(false).normalize("05/12/17"));
    }

    @Test
    void ocrErrorsDateNormalizerFixesSeparatorsMonthsAndDigits() {
        OcrErrorsDateNormalizer normalizer = new OcrErrorsDateNormalizer();
        // 0ct becomes Oct and the O in digits becomes 0. Spaces around slashes are removed and
        // trailing spaces trimmed.
        assertEquals("Oct 10, 2017", normalizer.normalize("0ct 1O, 2O17"));
        assertEquals("12/05/2017", normalizer.normalize("12 / O5 / 2017 "));
        // A blank input is returned as it is.
        assertEquals(" ", normalizer.normalize(" "));
    }

    @Test
    void textToDateNormalizerResolvesPhrasesAgainstTheAnchor() {
        TextToDateNormalizer normalizer = new TextToDateNormalizer(ANCHOR);
        assertEquals("2024-03-13", normalizer.normalize("Today"));
        assertEquals("2024-03-14", normalizer.normalize("tomorrow"));
        // Relative phrases count from the anchor: next 2 weeks is plus 14 days (the 27th), and two
        // days ago is the 11th.
        assertEquals("2024-03-27", normalizer.normalize("next 2 weeks"));
        assertEquals("2024-03-11", normalizer.normalize("two days ago"));
        // Friday of the following week is 22 March, since the anchor is a Wednesday.
        assertEquals("2024-03-22", normalizer.normalize("friday next week"));
        // A count of weeks with no direction word gives the anchor itself.
        assertEquals("2024-03-13", normalizer.normalize("2 weeks"));
        assertEquals("hello", normalizer.normalize("hello"));
        // Text that is not a date phrase, including a long digit run, comes back unchanged.
        assertEquals("call 12345678901", normalizer.normalize("call 12345678901"));
        assertEquals("13.03.2024", new TextToDateNormalizer("dd.MM.yyyy", ANCHOR).normalize("now"));
    }

    @Test
    void textToIntegerNormalizerAddsNumberWordsByMagnitude() {
        TextToIntegerNormalizer normalizer = new TextToIntegerNormalizer();
        assertEquals("21", normalizer.normalize("twenty one"));
        // Number words combine by magnitude: (2 × 100 + 5) × 1000 + 6 gives 205006.
        assertEquals("205006", normalizer.normalize("two hundred five thousand six"));
        assertEquals("-7", normalizer.normalize("minus seven"));
        // Digit input is formatted with the given pattern, giving -123.00.
        assertEquals("-123.00", normalizer.normalize("-123", "#,##0.00"));
        assertEquals("1-2", normalizer.normalize("1-2"));
        // A magnitude word alone, and billion, are expected back unchanged.
        assertEquals("hundred", normalizer.normalize("hundred"));
        assertEquals("three billion", normalizer.normalize("three billion"));
    }
}
