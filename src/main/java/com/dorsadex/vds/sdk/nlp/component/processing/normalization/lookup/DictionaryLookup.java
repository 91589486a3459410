/*
 * Finds dictionary entries whose mapped string is similar enough to an input. The defaults are
 * Jaro-Winkler and a 0.6 threshold unless the constructor supplies others. Entries come from the
 * provider once, at construction, and mapper gives each entry's string to compare. findFirst, find
 * and findAll scan the same collection, taking the first match, the best match or every match.
 */
package com.dorsadex.vds.sdk.nlp.component.processing.normalization.lookup;

import com.dorsadex.vds.nlp.similarity.StringSimilarity;
import com.dorsadex.vds.nlp.similarity.impl.JaroWinkler;
import com.dorsadex.vds.sdk.api.annotation.Api;
import com.dorsadex.vds.sdk.api.annotation.Experimental;
import com.dorsadex.vds.sdk.nlp.component.dictionary.DictionaryProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.lang3.tuple.Pair;

@Api
@Experimental
public class DictionaryLookup<T> {

  protected StringSimilarity stringSimilarity = new JaroWinkler();
  protected double score = 0.6;
  protected Collection<T> dictionary = new ArrayList<>();

  public DictionaryLookup(DictionaryProvider<T> provider) {
    this.dictionary = provider.getDictionary();
  }

  public DictionaryLookup(DictionaryProvider<T> provider, StringSimilarity stringSimilarity, double score) {
    this.stringSimilarity = stringSimilarity;
    this.score = score;

    this.dictionary = provider.getDictionary();
  }

  public T findFirst(String input, Function<T, String> mapper) {
    if (input == null) {
      return null;
    }
    return dictionary.stream()
        .filter(e -> stringSimilarity.similarity(input, mapper.apply(e)) >= score)
        .findFirst()
        .orElse(null);
  }

  public T find(String input, Function<T, String> mapper) {
    if (input == null) {
      return null;
    }
    Pair<T, Double> result = Pair.of(null, 0d);

    for (T element : dictionary) {
      Double similarityScore = stringSimilarity.similarity(input, mapper.apply(element));
      // The strict comparison keeps the earliest of tied entries. A similarity of 0 never replaces
      // the empty start, even with a threshold of 0.
      if (similarityScore >= score && similarityScore > result.getRight()) {
        result = Pair.of(element, similarityScore);
      }
    }

    return result.getLeft();
  }

  /**
   * Matches keep the collection's iteration order. A null input gives an empty list, not null.
   */
  public List<T> findAll(String input, Function<T, String> mapper) {
    if (input == null) {
      return new ArrayList<>();
    }
    return dictionary.stream()
        .filter(e -> stringSimilarity.similarity(input, mapper.apply(e)) >= score)
        .collect(Collectors.toList());
  }
}
