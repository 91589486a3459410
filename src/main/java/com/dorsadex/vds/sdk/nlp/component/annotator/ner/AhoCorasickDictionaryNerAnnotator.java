/*
 * Finds named entities by matching a keyword dictionary against the document text with an
 * Aho-Corasick trie. initialize, marked @OnInit, loads the keywords from the provider and builds
 * the trie. setCaseSensitive therefore affects matching only if it is called before
 * initialization. findNERs rewrites whitespace and punctuation to single spaces, searches the
 * rewritten text, and maps each match back to original offsets through the SmartReplacer.
 * BaseNerAnnotator then turns those offsets into entities.
 */
package com.dorsadex.vds.sdk.nlp.component.annotator.ner;

import com.dorsadex.vds.sdk.api.annotation.Api;
import com.dorsadex.vds.sdk.api.annotation.Experimental;
import com.dorsadex.vds.sdk.api.nlp.annotation.OnInit;
import com.dorsadex.vds.sdk.api.nlp.annotator.AnnotatorException;
import com.dorsadex.vds.sdk.api.nlp.model.Document;
import com.dorsadex.vds.sdk.nlp.component.dictionary.DictionaryProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import org.ahocorasick.trie.Trie;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

import utils.text.SmartReplacer;

@Api
@Experimental
public class AhoCorasickDictionaryNerAnnotator extends BaseNerAnnotator {

    protected DictionaryProvider<String> dictionaryProvider;

    protected boolean isCaseSensitive = true;

    protected Trie trie;

    public AhoCorasickDictionaryNerAnnotator(final String mentionType,
                                             final DictionaryProvider<String> dictionaryProvider) {
        super(mentionType);
        this.dictionaryProvider = dictionaryProvider;
    }

    @OnInit
    public void initialize() {
        final Collection<String> keywords = dictionaryProvider.getDictionary();
        // A null or empty dictionary fails here, before any trie is built.
        if (CollectionUtils.isEmpty(keywords)) {
            throw new AnnotatorException(String.format("Empty keywords for mention type %s", mentionType));
        }
        buildTrie(keywords);
    }

    public AhoCorasickDictionaryNerAnnotator setCaseSensitive(final boolean isCaseSensitive) {
        this.isCaseSensitive = isCaseSensitive;
        return this;
    }

    protected void buildTrie(final Collection<String> keywords) {
        final Trie.TrieBuilder builder = Trie.builder();
        // Only non-overlapping matches are kept, and a keyword must be bounded by whitespace. This
        // is why preprocessText turns punctuation into spaces first.
        builder.ignoreOverlaps();
        builder.onlyWholeWordsWhiteSpaceSeparated();

        if (!isCaseSensitive) {
            builder.ignoreCase();
            // Keywords are lowercased and collected into a set, so entries that differ only in
            // case become one entry.
            builder.addKeywords(keywords.stream().map(String::toLowerCase).collect(Collectors.toSet()));
        } else {
            builder.addKeywords(keywords);
        }

        trie = builder.build();
    }

    protected void preprocessText(final SmartReplacer replacer) {
        // Collapses every run of whitespace or punctuation into one space, e.g. "New-York,  City"
        // becomes "New York City". Subclasses can override this to normalize differently.
        replacer.replaceAll("[\\s\\p{Punct}]+", " ");
    }

    @Override
    protected List<ElementDTO> findNERs(final Document document) {
        final String input = document.getText();
        final List<ElementDTO> ners = new ArrayList<>();

        if (StringUtils.isNotBlank(input)) {
            final SmartReplacer replacer = new SmartReplacer(input);
            preprocessText(replacer);
            final String text = replacer.getText();
            // Emit start and end are inclusive positions in the rewritten text. The replacer maps
            // them back to the original text, and +1 makes the end exclusive. The DTO text is the
            // matched keyword, which may be lowercased, not the original document text.
            trie.parseText(text).forEach(e ->
                    ners.add(new ElementDTO(
                            e.getKeyword(),
                            replacer.getOffsetStart(e.getStart()),
                            replacer.getOffsetEnd(e.getEnd()) + 1
                    ))
            );
        }

        return ners;
    }


}
