/*
 * Holds the settings of a dataset-size sensitivity study, built through the nested Builder and
 * unchanged once built. generateExperimentsConfigurationMap expands a training-set size into one
 * entry per experiment and step, keyed by a folder name, each with a random seed and a reduced set
 * size. getDefinitionForAllExperiments takes that map and turns each entry into a readable label.
 */
package com.dorsadex.vds.sdk.run.config;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class DatasetSensitivityConfiguration {
    private static final String FORMAT_EXPERIMENT_TRAINING_FOLDER = "experiment_%s-step_%s";
    public static final String EXPERIMENT_RANDOM_SEED = "randomSeed";
    public static final String EXPERIMENT_DATA_SET_SIZE = "size";

    private final int numberOfExperiments;
    private final int steps;
    private final double analysisRatio;
    private final int numberOfBootstrapIteration;
    private final double bootstrapTestSetRatio;

    private DatasetSensitivityConfiguration(Builder builder) {
        steps = builder.steps;
        numberOfExperiments = builder.numberOfExperiments;
        analysisRatio = builder.analysisRatio;
        numberOfBootstrapIteration = builder.numberOfBootstrapIteration;
        bootstrapTestSetRatio = builder.bootstrapTestSetRatio;
    }

    public int getNumberOfExperiments() {
        return numberOfExperiments;
    }

    public int getSteps() {
        return steps;
    }

    public double getAnalysisRatio() {
        return analysisRatio;
    }

    public int getNumberOfBootstrapIteration() {
        return numberOfBootstrapIteration;
    }

    public double getBootstrapTestSetRatio() {
        return bootstrapTestSetRatio;
    }

    public String getExperimentTrainingFolderName(int experiment, int step) {
        return String.format(FORMAT_EXPERIMENT_TRAINING_FOLDER, experiment, step);
    }

    public Map<String, Map<String, Integer>> generateExperimentsConfigurationMap(int trainSetSize) {
        Map<String, Map<String, Integer>> experimentParameters = new HashMap<>();
        // Only this fraction of the training set is removed across all steps, split into equal
        // step sizes. Example: analysisRatio 0.1 and trainSetSize 1000 give 100 rows, and with 10
        // steps each step is 10 rows.
        double experimentTrainingSetSize = getAnalysisRatio() * trainSetSize;
        double oneStepSize = experimentTrainingSetSize / getSteps();

        for (int experiment = 1; experiment <= getNumberOfExperiments(); experiment++) {
            // Every step of one experiment shares this seed, and the seed differs between
            // experiments: with 1000 rows, experiment 2 gets seed 2000.
            int randomSeed = trainSetSize * experiment;

            // With steps of zero this loop never runs, so the result map is empty.
            for (int step = 1; step <= getSteps(); step++) {
                String experimentName = getExperimentTrainingFolderName(experiment, step);

                double stepSize = oneStepSize * step;
                // Each step removes one more step size, and the cast truncates toward zero: with
                // 1000 rows and 10-row steps, step 1 keeps 990 and step 10 keeps 900.
                int experimentDatasetSize = (int) (trainSetSize - stepSize);

                Map<String, Integer> parameters = new HashMap<>();
                parameters.put(EXPERIMENT_RANDOM_SEED, randomSeed);
                parameters.put(EXPERIMENT_DATA_SET_SIZE, experimentDatasetSize);

                // Each experiment and step pair gives a distinct folder name, so no entry is
                // overwritten.
                experimentParameters.put(experimentName, parameters);
            }
        }
        return experimentParameters;
    }

    public Map<String, String> getDefinitionForAllExperiments(Map<String, Map<String, Integer>> experimentsToConfiguration) {
        Map<String, String> experimentToDefinition = new HashMap<>();
        for (Map.Entry<String, Map<String, Integer>> experimentConfiguration : experimentsToConfiguration.entrySet()) {
            // StringUtils.join concatenates its arguments, so a label reads like "train set size:
            // 990".
            String definition = StringUtils.join("train set size: ",
                    experimentConfiguration.getValue().get(EXPERIMENT_DATA_SET_SIZE));
            experimentToDefinition.put(experimentConfiguration.getKey(), definition);
        }
        return experimentToDefinition;
    }


    /**
     * Defaults give 5 experiments of 10 steps that remove up to 10% of the training set, plus 1000
     * bootstrap iterations on a 10% test split. The setters check nothing, so zero or negative
     * values pass straight through to build.
     */
    public static class Builder {
        private int numberOfExperiments = 5;
        private int steps = 10;
        private double analysisRatio = 0.1;
        private int numberOfBootstrapIteration = 1000;
        private double bootstrapTestSetRatio = 0.1;

        public Builder numberOfExperiments(int numberOfExperiments) {
            this.numberOfExperiments = numberOfExperiments;
            return this;
        }

        public Builder steps(int steps) {
            this.steps = steps;
            return this;
        }

        public Builder analysisRatio(double analysisRatio) {
            this.analysisRatio = analysisRatio;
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

        public DatasetSensitivityConfiguration build() {
            return new DatasetSensitivityConfiguration(this);
        }

    }
}
