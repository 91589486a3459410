package com.dorsadex.vds.sdk.nlp.component.dictionary;

import com.dorsadex.vds.sdk.api.annotation.Api;
import com.dorsadex.vds.sdk.api.annotation.Experimental;

import java.util.Collection;

/**
 * Provides dictionary items.
 */
@Api
@Experimental
public interface DictionaryProvider<T> {

    /**
     * Returns set of dictionary items.
     *
     * @return collection of dictionary items.
     */
    Collection<T> getDictionary();

}
