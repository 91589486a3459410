package com.dorsadex.vds.sdk.api.ml;

import com.dorsadex.vds.sdk.api.nlp.classifier.ParametersCombinationDefinition;

import java.util.List;

/**
 * A classifier whose settings span a grid of hyperparameter combinations.
 */
public interface ParamGridClassifier extends Classifier {

    boolean isParamGridAvailable();

    /**
     * Each element holds the command-line arguments of one combination.
     */
    List<String> getParamGridCombinations();

    List<ParametersCombinationDefinition> getParamGridCombinationsWithExplanation();
}
