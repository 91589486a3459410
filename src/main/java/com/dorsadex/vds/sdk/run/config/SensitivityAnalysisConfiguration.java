/*
 * Holds the settings for a sensitivity analysis on top of the local-training settings, and is
 * created through its nested builder. The builder gathers a confidence interval (default 0.95) and
 * at most one of a dataset or a hyperparameter sensitivity configuration, then build() validates
 * and constructs the immutable result.
 */
package com.dorsadex.vds.sdk.run.config;

import com.google.common.base.Preconditions;

import java.util.Objects;

public class SensitivityAnalysisConfiguration extends LocalTrainingConfiguration {
    private final double confidenceInterval;
    private final DatasetSensitivityConfiguration dataSetConfiguration;
    private final HyperparametersSensitivityConfiguration hyperparametersConfiguration;

    /**
     * The parent fields are set first by super(builder); the check that only one sensitivity
     * configuration is present is made in build(), not here.
     */
    public SensitivityAnalysisConfiguration(Builder builder) {
        super(builder);
        this.dataSetConfiguration = builder.dataSetConfiguration;
        this.hyperparametersConfiguration = builder.hyperparametersConfiguration;
        this.confidenceInterval = builder.confidenceInterval;
    }

    public double getConfidenceInterval() {
        return confidenceInterval;
    }

    public DatasetSensitivityConfiguration getDataSetConfiguration() {
        return dataSetConfiguration;
    }

    public HyperparametersSensitivityConfiguration getHyperparametersConfiguration() {
        return hyperparametersConfiguration;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder extends LocalTrainingConfiguration.Builder {

        private double confidenceInterval = 0.95;
        private DatasetSensitivityConfiguration dataSetConfiguration;
        private HyperparametersSensitivityConfiguration hyperparametersConfiguration;

        /**
         * A null argument leaves the current value, so confidenceInterval(null) keeps 0.95 or any
         * earlier value.
         */
        public Builder confidenceInterval(Double confidenceInterval) {
            if (Objects.nonNull(confidenceInterval)) {
                this.confidenceInterval = confidenceInterval;
            }
            return this;
        }

        public Builder dataSetConfiguration(DatasetSensitivityConfiguration dataSetConfiguration) {
            this.dataSetConfiguration = dataSetConfiguration;
            return this;
        }

        /**
         * No validation happens here; a later call replaces an earlier one.
         */
        public Builder hyperparameterConfiguration(HyperparametersSensitivityConfiguration hyperparametersConfiguration) {
            this.hyperparametersConfiguration = hyperparametersConfiguration;
            return this;
        }

        @Override
        public SensitivityAnalysisConfiguration build() {
            // The parent builder's init runs before the check below, so it still runs when the
            // check throws.
            init("_train_input");

            // Neither or one may be set; if both are non-null, checkArgument throws
            // IllegalArgumentException.
            Preconditions.checkArgument(dataSetConfiguration == null || hyperparametersConfiguration == null, "Only data set configuration or hyper parameter configuration can be provided" +
                    " not both of them");
            return new SensitivityAnalysisConfiguration(this);
        }
    }
}
