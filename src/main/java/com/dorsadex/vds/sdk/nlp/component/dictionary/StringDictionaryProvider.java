/*
 * Serves a caller-supplied list as the dictionary. getDictionary returns the very list passed to
 * the constructor, so its order and duplicates are kept and later changes to that list are visible
 * to callers.
 */
package com.dorsadex.vds.sdk.nlp.component.dictionary;

import com.dorsadex.vds.sdk.api.annotation.Api;
import com.dorsadex.vds.sdk.api.annotation.Experimental;

import java.util.List;

/**
 * Extract keywords from list of strings
 */
@Api
@Experimental
public class StringDictionaryProvider implements DictionaryProvider<String> {

    private List<String> dictionary;

    public StringDictionaryProvider(List<String> dictionary) {
        this.dictionary = dictionary;
    }

    @Override
    public List<String> getDictionary() {
        return dictionary;
    }
}
