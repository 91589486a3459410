package com.dorsadex.vds.sdk.nlp.component.processing.normalization;

import com.dorsadex.vds.sdk.api.annotation.Api;
import com.dorsadex.vds.sdk.api.annotation.Experimental;
import com.dorsadex.vds.sdk.api.hypermodel.Resource;
import com.dorsadex.vds.sdk.nlp.component.processing.normalization.text.DictionaryBasedNormalizer;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Normalizer for replacing values in corrupted text using a dictionary which contains
 * corruption rules.
 *
 * It's using {@link DictionaryBasedNormalizer} and replaces every occurrence of each dictionary key
 * with its value.
 */
@Api
@Experimental
public class DictionaryReplacementNormalizer extends DictionaryBasedNormalizer {

    private DictionaryReplacementNormalizer() {
    }

    public DictionaryReplacementNormalizer(Resource dictionaryResource) {
        super(dictionaryResource);
    }

    @Override
    public String normalize(String text) {
        if (StringUtils.isBlank(text)) {
            return text;
        }

        return correct(text);

    }

    private String correct(String result) {
        // Replacements are applied one after another in map order, so a later key can match text
        // produced by an earlier replacement.
        for (Map.Entry<String, String> candidate : dictionaryKeyToValue.get().entrySet()) {
            result = result.replace(candidate.getKey(), candidate.getValue());
        }

        return result;
    }
}
