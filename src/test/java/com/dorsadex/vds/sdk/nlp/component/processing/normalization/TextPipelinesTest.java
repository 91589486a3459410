/*
 * Checks the normalization chains and two standalone normalizers by passing fixed strings to
 * normalize and comparing the output. TextNormalizer's builder records steps that run in the order
 * they were called. CompositeNormalizer hands each normalizer the previous one's output. The
 * dictionary normalizer reads comma-separated replacement pairs from a Resource stream, and the
 * CUSIP normalizer repairs characters misread in place of digits.
 */
package com.dorsadex.vds.sdk.nlp.component.processing.normalization;

import com.dorsadex.vds.sdk.api.hypermodel.Resource;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

class TextPipelinesTest {

    @Test
    void textNormalizerRunsItsStepsInBuilderOrder() {
        TextNormalizer normalizer = TextNormalizer.builder()
                .trim().normalizeSpaces().removePunctuation().upperCase().replace("CO", "COMPANY", 1).build();
        // Trace: trim gives "acme co.,  co", space normalizing gives "acme co., co", punctuation
        // removal gives "acme co co", upper-casing gives "ACME CO CO", and the count of 1 replaces
        // only the first "CO".
        assertEquals("ACME COMPANY CO", normalizer.normalize("  acme co.,  co \n"));
        // Lower-casing runs before replaceAll, so the lowercase key "inc." matches; capitalize
        // then turns "acme inc" into "Acme Inc".
        assertEquals("Acme Inc", TextNormalizer.builder().lowerCase().replaceAll("inc.", "inc").capitalize().build()
                .normalize("ACME INC."));
        // A builder with no steps returns the input unchanged, surrounding spaces included.
        assertEquals(" as is ", TextNormalizer.builder().build().normalize(" as is "));
    }

    @Test
    void compositeNormalizerFeedsEachNormalizerThePreviousResult() {
        CompositeNormalizer normalizer = new CompositeNormalizer(new OcrWhitespaceNormalizer(), new OcrAmountNormalizer());
        // The whitespace normalizer first turns the newline into a space (" 1 234 "), and the
        // amount normalizer then yields "1234.00".
        assertEquals("1234.00", normalizer.normalize(" 1\n234 "));
        assertEquals(" a b ", new OcrWhitespaceNormalizer().normalize("\t a\n\n b "));
        assertNull(new CompositeNormalizer().normalize(null));
    }

    @Test
    void dictionaryReplacementNormalizerReplacesEveryKey() {
        DictionaryReplacementNormalizer normalizer = new DictionaryReplacementNormalizer(new Resource() {
            @Override
            public InputStream openInputStream() {
                // Each line is a "key,value" pair: "rn" is replaced by "m" and "|" by "l".
                return new ByteArrayInputStream("rn,m\n|,l\n".getBytes(StandardCharsets.UTF_8));
            }

            @Override
            public Path getPath() {
                throw new UnsupportedOperationException();
            }
        });
        // Every occurrence of a key is replaced, so both "||" in "Mi||" become "ll", and
        // "Wi|liarns" becomes "Williams".
        assertEquals("Williams Mill", normalizer.normalize("Wi|liarns Mi||"));
        assertEquals(" ", normalizer.normalize(" "));
    }

    @Test
    void ocrCusipNormalizerCorrectsByCheckDigitAndConfusions() {
        OcrCusipNormalizer normalizer = new OcrCusipNormalizer();
        assertEquals("037833100", normalizer.normalize("O37833100"));
        assertEquals("037833100", normalizer.normalize("o37833100"));
        // An "S" read where the digit "5" belongs is corrected, giving "38259P508".
        assertEquals("38259P508", normalizer.normalize("38259PS08"));
        // Seven characters are too short for a CUSIP, so the input comes back as given, while a
        // blank input gives null.
        assertEquals("0378331", normalizer.normalize("0378331"));
        assertNull(normalizer.normalize(" "));
    }
}
