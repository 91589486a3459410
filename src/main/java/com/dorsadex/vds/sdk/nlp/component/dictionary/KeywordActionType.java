/*
 * Case changes that CsvDictionaryKeywordProvider applies per column; DEFAULT keeps the keyword
 * unchanged.
 */
package com.dorsadex.vds.sdk.nlp.component.dictionary;

import com.dorsadex.vds.sdk.api.annotation.Api;
import com.dorsadex.vds.sdk.api.annotation.Experimental;

@Api
@Experimental
public enum KeywordActionType {
    UPPER_CASE, LOWER_CASE, CAPITALIZE, DEFAULT
}
