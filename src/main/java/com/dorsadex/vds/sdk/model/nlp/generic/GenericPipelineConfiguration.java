/*
 * Groups string constants under one name; all but one are camelCase words, while
 * HISTORICAL_TASKS_OUTPUT_DIR holds a slash-delimited path fragment. The final modifier and
 * private constructor mean it is neither subclassed nor instantiated.
 */
package com.dorsadex.vds.sdk.model.nlp.generic;

import com.dorsadex.vds.sdk.api.annotation.Api;
import com.dorsadex.vds.sdk.api.annotation.Experimental;

@Api
@Experimental
public final class GenericPipelineConfiguration {

    public static final String NORMALIZE_SCORE = "normalizeScore";
    /**
     * The constant name and its value differ here and for PUNCT_INCLUDED; code that uses the
     * constant sees only the value string.
     */
    public static final String VALUE_BASED_EVALUATON = "valueBasedEvaluation";
    public static final String CASE_SENSITIVE = "caseSensitive";
    public static final String PUNCT_INCLUDED = "puncCharPrefixSuffixIncluded";
    public static final String MULTI_CLASS = "multiClass";
    public static final String PARAM_NORMALIZATION_PATTERN = "normalizationPattern";
    public static final String PARAM_NORMALIZATION_DICTIONARY_PATH = "normalizationDictionaryPath";
    public static final String INPUT_DIR = "inputDir";
    public static final String OUTPUT_DIR = "outputDir";
    public static final String FIELDS = "fields";
    /**
     * Unlike the other entries, this value begins and ends with a slash, so it can be joined to
     * surrounding path text without adding separators.
     */
    public static final String HISTORICAL_TASKS_OUTPUT_DIR = "/resources/lookup/";
    public static final String CHECKER_MODEL_ENABLED = "checkerModelEnabled";
    public static final String CHECKER_MODEL_PRECISION_THRESHOLD = "checkerModelPrecisionThreshold";
    public static final String BALANCE_WEIGHTS = "balanceWeights";
    public static final String MIN_FEATURES_FREQUENCY = "minFeaturesFrequency";
    public static final String PARAM_APPLY_L2_NORM = "applyL2Norm";

    private GenericPipelineConfiguration() {
    }
}
