/*
 * Checks the single-purpose text normalizers: case, whitespace, punctuation and special-character
 * removal, pattern and substring replacers, and dictionary normalizers. The dictionary normalizers
 * either use a built-in state table or load "text,value" lines from a CSV Resource. Each assertion
 * builds a fresh normalizer, so the tests share no state.
 */
package com.dorsadex.vds.sdk.nlp.component.processing.normalization.text;

import com.dorsadex.vds.nlp.similarity.impl.JaroWinkler;
import com.dorsadex.vds.sdk.api.hypermodel.Resource;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Locale;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

class TextNormalizersTest {

    /**
     * Builds an in-memory Resource over the given CSV text; getPath throws, so a normalizer that
     * reached for a path instead of the stream would fail the test.
     */
    private static Resource csv(String content) {
        return new Resource() {
            @Override
            public InputStream openInputStream() {
                return new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8));
            }

            @Override
            public Path getPath() {
                throw new UnsupportedOperationException();
            }
        };
    }

    @Test
    void caseSpaceAndPunctuationNormalizers() {
        // Only the first letter of each word is upper-cased and the rest is kept, so "hELLO"
        // becomes "HELLO".
        assertEquals("HELLO World", new CapitalizeNormalizer().normalize("hELLO world"));
        // The Turkish locale lower-cases "I" to dotless "ı", which shows the locale given to the
        // constructor is the one used.
        assertEquals("ı", new LowerCaseNormalizer(new Locale("tr")).normalize("I"));
        assertEquals("ABC", new UpperCaseNormalizer(Locale.ROOT).normalize("abc"));
        assertNull(new UpperCaseNormalizer().normalize(null));
        assertEquals("a b", new TrimmerNormalizer().normalize(" a b\t"));
        // The non-breaking space counts as whitespace: the whole run collapses to one space, and
        // the leading and trailing whitespace is kept as a single space rather than trimmed.
        assertEquals(" a b ", new WhitespaceNormalizer().normalize(" a \u00a0\t b\n"));
        assertEquals("abc", new WhitespaceRemoveNormalizer().normalize("a b\u00a0\nc"));
        assertEquals("abc", new PunctuationRemoveNormalizer().normalize("a.b,c!"));
        // The non-ASCII characters "é", "–" and "©" are dropped while ASCII, angle brackets
        // included, is kept, which leaves two spaces where the dash stood.
        assertEquals("caf  5 <b>", new HtmlSpecialCharactersRemoverNormalizer().normalize("café – 5 ©<b>"));
    }

    @Test
    void replacersHonourCountCaseAndQuoting() {
        // The count of 1 replaces only the first match: "1-2" becomes "12", giving "12-3 4-5".
        assertEquals("12-3 4-5", new PatternReplacerNormalizer(Pattern.compile("(\\d)-(\\d)"), "$1$2", 1).normalize("1-2-3 4-5"));
        // Without a count, matches don't overlap: "1-2" consumes the "2", so "2-3" is skipped and
        // only "4-5" is replaced as well, giving "12-3 45".
        assertEquals("12-3 45", new PatternReplacerNormalizer(Pattern.compile("(\\d)-(\\d)"), "$1$2").normalize("1-2-3 4-5"));
        // The pattern is a regex matched case-insensitively with the true flag, so "AAB" matches
        // "a+b" just as "ab" does.
        assertEquals("x x", new StringPatternReplacerNormalizer("a+b", "x", true).normalize("AAB ab"));
        assertEquals("x ab", new StringPatternReplacerNormalizer("a+b", "x", 1).normalize("aab ab"));
        // The substring is literal: "." is no wildcard, so "axb" stays, and "$1" is inserted as
        // plain text with no group reference.
        assertEquals("$1 axb", new SubstringReplacerNormalizer("a.b", "$1", true).normalize("A.B axb"));
        // Without the flag the match is case-sensitive, so "A.B" does not match "a.b".
        assertEquals("A.B axb", new SubstringReplacerNormalizer("a.b", "-").normalize("A.B axb"));
    }

    @Test
    void dictionaryNormalizersMapTextToDictionaryValues() {
        UsStatesAbbreviationNormalizer states = new UsStatesAbbreviationNormalizer();
        // Full state names map to their abbreviations regardless of case, and a name not in the
        // table is returned unchanged.
        assertEquals("TX", states.normalize("Texas"));
        assertEquals("NY", states.normalize("NEW YORK"));
        assertEquals("Atlantis", states.normalize("Atlantis"));

        MapDocumentTextToValueNormalizer nearest =
                new MapDocumentTextToValueNormalizer(csv("texas,TX\nohio,OH\ncalifornia,CA\nnew york,NY\n"));
        // The input is mapped by similarity to the nearest key, so the misspelt "Californa" still
        // maps to "CA", and "TEXAS" maps to "TX" despite its case.
        assertEquals("CA", nearest.normalize("Californa"));
        assertEquals("TX", nearest.normalize("TEXAS"));
        // No key is close enough under the default similarity settings, so "Ohioo" comes back as
        // given.
        assertEquals("Ohioo", nearest.normalize("Ohioo"));
        // With JaroWinkler and a 0.2 threshold, the transposed "Texsa" maps to "TX".
        assertEquals("TX", new MapDocumentTextToValueNormalizer(csv("texas,TX\nohio,OH\n"), new JaroWinkler(), 0.2)
                .normalize("Texsa"));
        assertEquals("Texas", new MapDocumentTextToValueNormalizer(csv("texas,TX\n\nohio,OH\n")).normalize("Texas"));
    }
}
