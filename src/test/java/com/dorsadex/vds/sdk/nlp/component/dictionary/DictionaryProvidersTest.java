/*
 * Tests the dictionary providers against a small cities CSV. It covers keyword sets taken from
 * chosen columns with case variants, the merging of providers that read in different charsets, and
 * whole rows returned as lists.
 */
package com.dorsadex.vds.sdk.nlp.component.dictionary;

import com.dorsadex.vds.nlp.uima.resource.ClassPathResource;
import org.junit.jupiter.api.Test;

import java.io.File;
import java.util.List;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.assertEquals;

class DictionaryProvidersTest {
    private static final String CITIES = "annotators/cities.csv";

    /**
     * Worked example: in column 0, "new YORK" gives "New York" through CAPITALIZE and stays as
     * written through DEFAULT. In column 1, "Big Apple" gives only its upper-case and lower-case
     * forms, not itself.
     */
    @Test
    void csvKeywordsFromChosenColumnsWithVariants() {
        // By default only column 0 is collected, and each value is kept as written.
        assertEquals(Set.of("new YORK", "paris"), new CsvDictionaryKeywordProvider(ClassPathResource.from(CITIES)).getDictionary());
        // a short row has no column 1; with actions only the variants are taken
        assertEquals(Set.of("New York", "new YORK", "Paris", "paris", "BIG APPLE", "big apple"),
                new CsvDictionaryKeywordProvider(ClassPathResource.from(CITIES)).setCsvColumnsToCollect(0, 1)
                        .setColumnsToModify(KeywordActionType.CAPITALIZE, 0).setColumnsToModify(KeywordActionType.DEFAULT, 0)
                        .setColumnsToModify(KeywordActionType.UPPER_CASE, 1).setColumnsToModify(KeywordActionType.LOWER_CASE, 1)
                        .getDictionary());
    }

    @Test
    void multipleProvidersMergeWithTheirCharsets() {
        // The second file is read as ISO-8859-1, so its accented word comes out correctly. The
        // result is the union of the two providers' sets.
        assertEquals(Set.of("new YORK", "paris", "caf\u00e9"), new MultiDictionaryDataProvider(
                new CsvDictionaryKeywordProvider(ClassPathResource.from(CITIES)),
                new CsvDictionaryKeywordProvider(ClassPathResource.from("annotators/cities-latin1.csv")).setCharsetName("ISO-8859-1"))
                .getDictionary());
    }

    @Test
    void csvRowsAsLists() {
        // Each row keeps all its cells in order, so rows can differ in length.
        assertEquals(List.of(List.of("new YORK", "Big Apple", "x"), List.of("paris")),
                new CsvDictionaryProvider(ClassPathResource.from(CITIES).getPath().toFile()).getDictionary());
    }
}
