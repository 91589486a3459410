/*
 * Checks the three lookups of DictionaryLookup over entries supplied by a lambda, each scored
 * against the query through a key extractor (here identity).
 */
package com.dorsadex.vds.sdk.nlp.component.processing.normalization.lookup;

import com.dorsadex.vds.nlp.similarity.impl.NormalizedLevenshtein;

import java.util.List;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

class DictionaryLookupTest {

    @Test
    void findsBestFirstAndAllEntriesAboveTheScore() {
        DictionaryLookup<String> lookup = new DictionaryLookup<>(() -> List.of("Ohio", "Texarkana", "Texas"));
        // find returns the best-scoring entry, findFirst the first entry in supplier order that
        // passes the score, and findAll every passing entry in supplier order.
        assertEquals("Texas", lookup.find("Texsa", s -> s));
        assertEquals("Texarkana", lookup.findFirst("Texsa", s -> s));
        assertEquals(List.of("Texarkana", "Texas"), lookup.findAll("Texsa", s -> s));
        assertNull(lookup.find(null, s -> s));
        // With NormalizedLevenshtein and a 0.9 threshold, "Texsa" does not reach "Texas", so find
        // returns null.
        assertNull(new DictionaryLookup<>(() -> List.of("Texas"), new NormalizedLevenshtein(), 0.9).find("Texsa", s -> s));
    }
}
