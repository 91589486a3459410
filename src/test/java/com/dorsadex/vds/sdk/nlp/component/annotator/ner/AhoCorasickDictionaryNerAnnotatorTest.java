/*
 * Tests dictionary named-entity annotation with an Aho-Corasick annotator fed by string or CSV
 * dictionary providers. The helper wraps the text in a single paragraph, runs lifecycle init and
 * then process on a fresh document, and lists each NamedEntity as its type followed by its covered
 * text.
 */
package com.dorsadex.vds.sdk.nlp.component.annotator.ner;

import com.dorsadex.vds.nlp.uima.model.lifecycle.LifecycleEventExecutor;
import com.dorsadex.vds.nlp.uima.resource.ClassPathResource;
import com.dorsadex.vds.sdk.api.nlp.annotator.AnnotatorException;
import com.dorsadex.vds.sdk.api.nlp.model.Document;
import com.dorsadex.vds.sdk.api.nlp.model.NamedEntity;
import com.dorsadex.vds.sdk.nlp.component.dictionary.CsvDictionaryKeywordProvider;
import com.dorsadex.vds.sdk.nlp.component.dictionary.StringDictionaryProvider;
import com.dorsadex.vds.sdk.nlp.component.util.DocumentFactory;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class AhoCorasickDictionaryNerAnnotatorTest {

    private static List<String> entities(AhoCorasickDictionaryNerAnnotator annotator, String text) {
        Document document = DocumentFactory.createIeDocument("<p>" + text + "</p>", text);
        // Init runs with an empty parameter map on every call, before process.
        LifecycleEventExecutor.getInstance().executeInit(annotator, Map.of());
        annotator.process(document);
        return document.findAll(NamedEntity.class).stream()
                .map(e -> e.getType() + " " + e.getText()).collect(Collectors.toList());
    }

    /**
     * A hyphen, a comma and a double space between the words of "New York City" still give a
     * match, and the entity spans the text as written in the document.
     */
    @Test
    void findsWholeKeywordsAcrossPunctuationAndWhitespace() {
        // case sensitive by default: "hello" does not match "Hello", "worlds" is no whole word
        assertEquals(List.of("CITY world", "CITY New-York,  City"), entities(new AhoCorasickDictionaryNerAnnotator("CITY",
                new StringDictionaryProvider(List.of("New York City", "world", "hello"))), "Hello world. New-York,  City worlds"));
        // The default CSV dictionary holds "new YORK" and "paris". With case sensitivity off both
        // match, and the entity text keeps the document's casing.
        assertEquals(List.of("CITY New York", "CITY Paris"), entities(new AhoCorasickDictionaryNerAnnotator("CITY",
                new CsvDictionaryKeywordProvider(ClassPathResource.from("annotators/cities.csv"))).setCaseSensitive(false),
                "Trip to New York and Paris."));
    }

    @Test
    void emptyDictionaryFails() {
        // A dictionary with no keywords makes the annotator throw AnnotatorException rather than
        // find nothing.
        assertThrows(AnnotatorException.class, () -> entities(
                new AhoCorasickDictionaryNerAnnotator("CITY", new StringDictionaryProvider(List.of())), "text"));
    }
}
