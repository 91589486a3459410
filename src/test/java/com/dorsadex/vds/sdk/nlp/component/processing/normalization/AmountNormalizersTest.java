/*
 * Checks the amount and currency normalizers. locale() builds an in-memory Resource whose stream
 * holds a JSON object naming java.util.Locale with the given language tag, or plain text when the
 * tag is null. Its getPath throws, so these normalizers are expected to read the stream only. Each
 * test feeds raw strings and compares the normalized text.
 */
package com.dorsadex.vds.sdk.nlp.component.processing.normalization;

import com.dorsadex.vds.nlp.similarity.impl.JaroWinkler;
import com.dorsadex.vds.sdk.api.hypermodel.Resource;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

class AmountNormalizersTest {

    private static Resource locale(String tag) {
        return new Resource() {
            @Override
            public InputStream openInputStream() {
                // A null tag yields text that is not a locale object; a normalizer built on it is
                // still expected to format 12 as 12.00.
                String json = tag == null ? "not a locale" : "{\"class\": \"java.util.Locale\", \"value\": \"" + tag + "\"}";
                return new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8));
            }

            @Override
            public Path getPath() {
                throw new UnsupportedOperationException();
            }
        };
    }

    @Test
    void amountFormatNormalizerReadsTheFractionAfterTheLastSeparator() {
        AmountFormatNormalizer english = new AmountFormatNormalizer(locale("en"));
        assertEquals("1234.56", english.normalize("$1,234.56"));
        // The comma is the last separator here, so 5 is the fraction, padded to 1234.50, and the
        // currency code is dropped.
        assertEquals("1234.50", english.normalize("USD 1 234,5"));
        // Three digits after the only separator are read as grouping, so 1.234 becomes 1234.00.
        assertEquals("1234.00", english.normalize("1.234"));
        // A zero integer part is dropped in the output, so 0,50 gives .50.
        assertEquals(".50", english.normalize("0,50"));
        assertEquals("1.23", english.normalize("1,23-"));
        assertEquals("-12.30", english.normalize("-12.3"));
        // Text with no number comes back unchanged.
        assertEquals("abc", english.normalize("abc"));

        // With the de locale and an explicit pattern, the output uses a dot for grouping and a
        // comma for decimals.
        assertEquals("1.234,50", new AmountFormatNormalizer(locale("de"), "#,##0.00").normalize("1.234,5"));
        assertEquals("12.00", new AmountFormatNormalizer(locale(null)).normalize("12"));
    }

    @Test
    void decimalNumberFormatNormalizerFormatsOnlyPlainNumbers() {
        DecimalNumberFormatNormalizer normalizer = new DecimalNumberFormatNormalizer(locale("en"));
        assertEquals("3.50", normalizer.normalize("3.5"));
        // Values are rounded to two places and a zero integer part is dropped, so -0.125 gives
        // -.12.
        assertEquals("-.12", normalizer.normalize("-0.125"));
        // Input with a grouping comma is not a plain number and is returned as it is.
        assertEquals("1,234.5", normalizer.normalize("1,234.5"));
        assertEquals("3,50", new DecimalNumberFormatNormalizer(locale("de")).normalize("3.5"));
    }

    @Test
    void ocrAmountNormalizerRemovesCurrenciesAndFixesOcrErrors() {
        OcrAmountNormalizer normalizer = new OcrAmountNormalizer();
        assertEquals("1234.56", normalizer.normalize("$1,234.56"));
        // The letter l is read as 1 and O as 0, so l2O.5 becomes 120.50.
        assertEquals("120.50", normalizer.normalize("l2O.5"));
        assertEquals("12.30", normalizer.normalize("12.3 EUR"));
        assertEquals("3.14", normalizer.normalize("3.14159"));
        // A trailing minus makes the amount negative.
        assertEquals("-12.50", normalizer.normalize("12.50-"));
        // Parentheses and grouping commas are removed, giving 1000.00.
        assertEquals("1000.00", normalizer.normalize("(1,000)"));
        assertEquals("abc", normalizer.normalize("abc"));
        assertNull(normalizer.normalize(null));
        // Passing JPY lets the yen sign be removed as a currency.
        assertEquals("5.00", new OcrAmountNormalizer(List.of("JPY")).normalize("¥ 5"));
    }

    @Test
    void currencyNormalizersStripOrFindTheCurrency() {
        CurrencyRemoveNormalizer remover = new CurrencyRemoveNormalizer();
        // A currency code or symbol at either end is removed and the rest trimmed.
        assertEquals("12", remover.normalize(" USD 12 "));
        assertEquals("12", remover.normalize("12 €"));
        assertEquals("5", remover.normalize("C$ 5"));
        // A code in the middle of the text is left in place.
        assertEquals("a USD b", remover.normalize("a USD b"));

        IsoCurrencyNormalizer iso = new IsoCurrencyNormalizer();
        assertEquals("USD", iso.normalize("us$"));
        // Names close to a currency, such as us$ and Euro, map to ISO codes; the euro sign alone
        // is returned as it is.
        assertEquals("EUR", iso.normalize("Euro"));
        assertEquals("€", iso.normalize("€"));
        // Limited to USD with Jaro-Winkler at a 0.95 threshold, us$ is not close enough and comes
        // back unchanged.
        assertEquals("us$", new IsoCurrencyNormalizer(List.of("USD"), new JaroWinkler(), 0.95).normalize("us$"));
    }
}
