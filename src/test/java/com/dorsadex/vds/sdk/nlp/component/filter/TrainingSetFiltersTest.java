/*
 * Checks element filters that choose which tokens of a document's content go into a training set,
 * judged against gold values tagged with the extraction-tag class in the HTML. tokenized() builds
 * a document and splits it into whitespace tokens. filter() runs the filter over the first Content
 * and reports the texts of the kept tokens in document order. Each expected list therefore fixes
 * both which tokens are kept and their order.
 */
package com.dorsadex.vds.sdk.nlp.component.filter;

import com.dorsadex.nlp.automl.chunking.Chunk;
import com.dorsadex.vds.sdk.api.nlp.filter.ElementFilter;
import com.dorsadex.vds.sdk.api.nlp.model.Content;
import com.dorsadex.vds.sdk.api.nlp.model.Document;
import com.dorsadex.vds.sdk.api.nlp.model.NamedEntity;
import com.dorsadex.vds.sdk.api.nlp.model.Token;
import com.dorsadex.vds.sdk.nlp.component.annotator.tokenizer.MatcherTokenAnnotator;
import com.dorsadex.vds.sdk.nlp.component.util.DocumentFactory;

import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class TrainingSetFiltersTest {
    /**
     * Two pages: the first with the gold values INV-12 and John Smith, the second without gold values.
     */
    private static final String HTML = "<div class=\"page\"><p>Invoice <b class=\"extraction-tag\">INV-12</b> for "
            + "<b class=\"extraction-tag\">John Smith</b></p></div>"
            + "<div class=\"page\"><p>Terms: John Smith pays INV12 and INV-12 to Jon</p></div>";
    /**
     * The second line repeats John Smith and INV-12 outside any gold tag, next to the near-misses
     * INV12 and Jon.
     */
    private static final String TEXT = "Invoice INV-12 for John Smith\nTerms: John Smith pays INV12 and INV-12 to Jon";

    @Test
    void keepsGoldsAndTheNegativeExamplesUnlikeEveryGold() {
        // The gold tokens stay. The second page loses its own John, Smith and INV-12, and also
        // INV12, which is too close to the gold INV-12. Jon stays at the default threshold.
        assertEquals(List.of("Invoice", "INV-12", "for", "John", "Smith", "Terms:", "pays", "and", "to", "Jon"),
                filter(new AutoMlKeepAllNegativeExamplesFilter<>(Token.class, Chunk.class), tokenized(HTML, TEXT)));
        // With a lower threshold, "Jon" (similarity 0.75 to "John") is also too alike.
        assertEquals(List.of("Invoice", "INV-12", "for", "John", "Smith", "Terms:", "pays", "and", "to"),
                filter(new AutoMlKeepAllNegativeExamplesFilter<>(Token.class, Chunk.class, 0.5), tokenized(HTML, TEXT)));
    }

    @Test
    void ignoresPagesWithoutGoldsUnlessTheDocumentHasNone() {
        Document golds = tokenized(HTML, TEXT);
        // Renaming the class removes every gold tag and leaves the text the same.
        Document noGolds = tokenized(HTML.replace("extraction-tag", "x"), TEXT);
        List<String> firstPage = List.of("Invoice", "INV-12", "for", "John", "Smith");

        // Tokens of the second page, which holds no gold, are dropped.
        assertEquals(firstPage, filter(new IgnorePageWithoutGoldsFilter<>(Token.class, Chunk.class), golds));
        // With no golds anywhere, this filter keeps nothing, whereas the InGoldDocuments variant
        // below keeps every token.
        assertEquals(List.of(), filter(new IgnorePageWithoutGoldsFilter<>(Token.class, Chunk.class), noGolds));
        assertEquals(firstPage, filter(new IgnorePageWithoutGoldsInGoldDocumentsFilter<>(Token.class, Chunk.class), golds));
        assertEquals(texts(noGolds.findAll(Token.class)),
                filter(new IgnorePageWithoutGoldsInGoldDocumentsFilter<>(Token.class, Chunk.class), noGolds));
    }

    @Test
    void ignoresTheDocumentWhenAllItsGoldsWereUsed() {
        Document document = tokenized(HTML, TEXT);

        // The set holds every gold of the document, INV-12 and John Smith; the extra value does
        // not matter, so the whole document is dropped.
        assertEquals(List.of(), filter(new IgnoreSameDocumentFilter<>(Token.class, Chunk.class,
                Set.of("INV-12", "John Smith", "other")), document));
        // With John Smith not in the set, not every gold was used, and all tokens are kept.
        assertEquals(texts(document.findAll(Token.class)),
                filter(new IgnoreSameDocumentFilter<>(Token.class, Chunk.class, Set.of("INV-12")), document));
    }

    @Test
    void skipsTokenRunsThatSpellAGoldValueOutsideTheGold() {
        // The second "John Smith" and "INV-12" go; "INV12" does not spell a gold value.
        assertEquals(List.of("Invoice", "INV-12", "for", "John", "Smith", "Terms:", "pays", "INV12", "and", "to", "Jon"),
                filter(new SkipEqualToGoldValuesFilter<>(Token.class, Chunk.class), tokenized(HTML, TEXT)));
    }

    @Test
    void keepsTokensAroundGoldsAndEntitiesAndInTheCellsAboveAndBelowAGold() {
        // A Qty/Price table with three rows; the gold 9.99 sits in the second column of the first
        // data row, with 4.50 directly below it and Price above it.
        String text = "a b c\nQty Price\n2 9.99\n3 4.50\n1 7.00\nf g h i";
        Document document = tokenized("<p>a b c</p><table><tr><td>Qty</td><td>Price</td></tr>"
                + "<tr><td>2</td><td><span class=\"extraction-tag\">9.99</span></td></tr>"
                + "<tr><td>3</td><td>4.50</td></tr><tr><td>1</td><td>7.00</td></tr></table><p>f g h i</p>", text);
        // The only h in the text is the token in the last line, so the added PER entity covers
        // exactly that token.
        int h = text.indexOf('h');
        document.add(NamedEntity.descriptor().setType("PER").setScore(1.0).setBegin(h).setEnd(h + 1));

        // A window of 1 keeps one token on each side of the gold (2 and 3) and of the entity (g
        // and i). It also keeps the cells above and below the gold, Price and 4.50.
        assertEquals(List.of("Price", "2", "9.99", "3", "4.50", "g", "h", "i"),
                filter(new UseElementsOnlyAroundGoldAndNerFilter<>(Token.class, Chunk.class, 1), document));
        // Limiting entity types to ORG ignores the PER entity on h, so only the gold's
        // neighbourhood remains.
        assertEquals(List.of("Price", "2", "9.99", "3", "4.50"),
                filter(new UseElementsOnlyAroundGoldAndNerFilter<>(Token.class, Chunk.class, 1, Set.of("ORG")), document));
        // A window of 0 is expected to keep every token.
        assertEquals(texts(document.findAll(Token.class)),
                filter(new UseElementsOnlyAroundGoldAndNerFilter<>(Token.class, Chunk.class, 0), document));
    }

    /**
     * A document with a token for each run of non-space characters.
     */
    private static Document tokenized(String html, String text) {
        Document document = DocumentFactory.createIeDocument(html, text);
        new MatcherTokenAnnotator("\\S+").process(document);
        return document;
    }

    /**
     * The texts of the tokens that the filter keeps in the whole content of the document, in document order.
     */
    private static List<String> filter(ElementFilter<Content, Token> filter, Document document) {
        // Only the first Content is filtered, so each fixture is expected to form a single content
        // element.
        Content content = document.findAll(Content.class).iterator().next();
        // Membership is checked against token objects rather than texts, so repeated words such as
        // John keep only the occurrences the filter returned; order comes from the document scan
        // below.
        Set<Token> kept = Set.copyOf(filter.filter(document, content));
        return texts(document.findAll(Token.class).stream().filter(kept::contains).collect(Collectors.toList()));
    }

    private static List<String> texts(Collection<Token> tokens) {
        return tokens.stream().map(Token::getText).collect(Collectors.toList());
    }
}
