package com.dorsadex.vds.sdk.nlp.component.processing.normalization.text;

import com.dorsadex.vds.nlp.uima.resource.ClassPathResource;
import com.dorsadex.vds.sdk.api.annotation.Api;
import com.dorsadex.vds.sdk.api.annotation.Experimental;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Normalization based on comparison of document's text to keys from US States Code collection and
 * return value that corresponds to the keys. VDS provided default dictionary is used for normalization.
 */
@Api
@Experimental
public class UsStatesAbbreviationNormalizer extends DictionaryBasedNormalizer {

    private static final String US_STATES_ABBREVIATION_DICTIONARY =
            "/normalization/us-states.csv";

    public UsStatesAbbreviationNormalizer() {
        super(new ClassPathResource(US_STATES_ABBREVIATION_DICTIONARY));
    }

    @Override
    public String normalize(String text) {
        if (StringUtils.isBlank(text)) {
            return text;
        }
        // Lookup uses the lower-cased text, so dictionary keys must be lower-case to ever match;
        // text not found is returned unchanged.
        return dictionaryKeyToValue.get().getOrDefault(text.toLowerCase(), text);
    }

}
