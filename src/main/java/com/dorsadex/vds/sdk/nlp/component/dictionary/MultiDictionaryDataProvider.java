/*
 * Merges the keyword sets of several CsvDictionaryKeywordProvider instances into one set. Each
 * provider is read in argument order on every getDictionary call, and keywords shared between
 * files appear once. An exception from any provider propagates, so no partial set is returned.
 */
package com.dorsadex.vds.sdk.nlp.component.dictionary;

import com.dorsadex.vds.sdk.api.annotation.Api;
import com.dorsadex.vds.sdk.api.annotation.Experimental;

import java.util.HashSet;
import java.util.Set;

/**
 * Provides keywords from multiple CSV files. See {@link CsvDictionaryKeywordProvider}
 */
@Api
@Experimental
public class MultiDictionaryDataProvider implements DictionaryProvider<String> {

    private CsvDictionaryKeywordProvider[] csvKeywordDataProviders;

    public MultiDictionaryDataProvider(CsvDictionaryKeywordProvider... csvKeywordDataProviders) {
        this.csvKeywordDataProviders = csvKeywordDataProviders;
    }

    @Override
    public Set<String> getDictionary() {
        Set<String> keywords = new HashSet<>();
        // Given no providers, the result is an empty set.
        for (CsvDictionaryKeywordProvider provider : csvKeywordDataProviders) {
            keywords.addAll(provider.getDictionary());
        }
        return keywords;
    }
}
