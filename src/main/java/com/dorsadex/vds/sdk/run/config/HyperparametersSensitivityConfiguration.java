/*
 * Holds the settings of a hyperparameter sensitivity study around a ParamGridClassifier supplied
 * to the Builder, plus fold and bootstrap counts. Both map methods ask the classifier for its list
 * of parameter combinations and name the i-th one experiment_(i+1). The two maps therefore share
 * keys only while that list keeps the same order and length between calls. One map splits each
 * combination's argument string into tokens; the other keeps its readable definition.
 */
package com.dorsadex.vds.sdk.run.config;

import com.dorsadex.vds.sdk.api.ml.ParamGridClassifier;
import com.dorsadex.vds.sdk.api.nlp.classifier.ParametersCombinationDefinition;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class HyperparametersSensitivityConfiguration {
    private static final String EXPERIMENT_TRAINING_FOLDER_FORMAT = "experiment_%s";

    private final int numberOfFolds;
    private final int numberOfBootstrapIteration;
    private final double bootstrapTestSetRatio;
    private final ParamGridClassifier paramGridClassifier;

    private HyperparametersSensitivityConfiguration(Builder builder) {
        numberOfFolds = builder.numberOfFolds;
        numberOfBootstrapIteration = builder.numberOfBootstrapIteration;
        bootstrapTestSetRatio = builder.bootstrapTestSetRatio;
        paramGridClassifier = builder.paramGridClassifier;
    }

    public int getNumberOfFolds() {
        return numberOfFolds;
    }

    public int getNumberOfBootstrapIteration() {
        return numberOfBootstrapIteration;
    }

    public double getBootstrapTestSetRatio() {
        return bootstrapTestSetRatio;
    }

    public ParamGridClassifier getParamGridClassifier() {
        return paramGridClassifier;
    }

    public String generateExperimentTrainingName(String postfix) {
        return String.format(EXPERIMENT_TRAINING_FOLDER_FORMAT, postfix);
    }

    public Map<String, List<String>> generateExperimentsConfigurationMap() {
        // The pattern matches a single whitespace character, so two adjacent spaces or a leading
        // space yield an empty token. Pattern.split drops only trailing empty strings.
        Pattern algorithmParameterSeparatorRegex = Pattern.compile("\\s");
        List<ParametersCombinationDefinition> paramGridCombinations =
                paramGridClassifier.getParamGridCombinationsWithExplanation();
        Map<String, List<String>> experimentParameters = new HashMap<>();

        for (int i = 0; i < paramGridCombinations.size(); i++) {
            ParametersCombinationDefinition hpoParamsCombination = paramGridCombinations.get(i);
            String hyperParametersArgs = hpoParamsCombination.getParametersArgs();
            // Numbering starts at 1, so the first combination becomes "experiment_1".
            // Concatenating with an empty string turns the int into the postfix string.
            String experimentName = generateExperimentTrainingName(i + 1 + "");
            // Example: "--depth 3 --rate 0.1" becomes the four tokens "--depth", "3", "--rate" and
            // "0.1".
            List<String> hpoArguments = Arrays.stream(algorithmParameterSeparatorRegex.split(hyperParametersArgs))
                    .collect(Collectors.toList());
            experimentParameters.put(experimentName, hpoArguments);
        }
        return experimentParameters;
    }

    /**
     * Produces labels under the same experiment names as generateExperimentsConfigurationMap, so
     * callers can pair arguments with descriptions by key.
     */
    public Map<String, String> getDefinitionForAllExperiments() {
        List<ParametersCombinationDefinition> paramGridCombinations =
                paramGridClassifier.getParamGridCombinationsWithExplanation();
        Map<String, String> experimentDefinition = new HashMap<>();

        for (int i = 0; i < paramGridCombinations.size(); i++) {
            ParametersCombinationDefinition hpoParamsCombination = paramGridCombinations.get(i);
            String hyperParametersDefinition = hpoParamsCombination.getParametersDefinition();
            String experimentName = generateExperimentTrainingName(i + 1 + "");
            experimentDefinition.put(experimentName, hyperParametersDefinition);
        }
        return experimentDefinition;
    }

    /**
     * The classifier is fixed by the constructor. Defaults are 5 folds, 1000 bootstrap iterations
     * and a 10% bootstrap test split, and no value is checked. A null classifier passes build and
     * only fails when a map method calls it.
     */
    public static class Builder {
        private int numberOfFolds = 5;
        private int numberOfBootstrapIteration = 1000;
        private double bootstrapTestSetRatio = 0.1;
        private final ParamGridClassifier paramGridClassifier;

        public Builder(ParamGridClassifier paramGridClassifier) {
            this.paramGridClassifier = paramGridClassifier;
        }

        public Builder numberOfFolds(int numberOfFolds) {
            this.numberOfFolds = numberOfFolds;
            return this;
        }

        public Builder numberOfBootstrapIteration(int numberOfBootstrapIteration) {
            this.numberOfBootstrapIteration = numberOfBootstrapIteration;
            return this;
        }

        public Builder bootstrapTestSetRatio(double bootstrapTestSetRatio) {
            this.bootstrapTestSetRatio = bootstrapTestSetRatio;
            return this;
        }

        public HyperparametersSensitivityConfiguration build() {
            return new HyperparametersSensitivityConfiguration(this);
        }
    }


}
