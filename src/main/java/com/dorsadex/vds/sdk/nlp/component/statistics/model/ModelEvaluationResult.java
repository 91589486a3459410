/*
 * Four evaluation scores held as a value that only the nested Builder can create. Each builder
 * setter stores one score and returns the builder for chaining, and build copies all four into a
 * new result. A score that is never set stays 0.0, the default of a double field, so a result
 * cannot tell an unset score from a real zero.
 */
package com.dorsadex.vds.sdk.nlp.component.statistics.model;

import com.dorsadex.vds.sdk.api.annotation.Api;
import com.dorsadex.vds.sdk.api.annotation.Experimental;

/**
 * Precision, recall, F1 and accuracy of a model, or of one of its fields or labels.
 */
@Api
@Experimental
public class ModelEvaluationResult {
    private double precision;
    private double recall;
    private double f1;
    private double accuracy;

    private ModelEvaluationResult(Builder builder) {
        this.precision = builder.precision;
        this.recall = builder.recall;
        this.f1 = builder.f1;
        this.accuracy = builder.accuracy;
    }

    public double getPrecision() {
        return precision;
    }

    public double getRecall() {
        return recall;
    }

    public double getF1() {
        return f1;
    }

    public double getAccuracy() {
        return accuracy;
    }

    public static class Builder {
        private double precision;
        private double recall;
        private double f1;
        private double accuracy;

        public Builder precision(double precision) {
            this.precision = precision;
            return this;
        }

        public Builder recall(double recall) {
            this.recall = recall;
            return this;
        }

        public Builder f1(double f1) {
            this.f1 = f1;
            return this;
        }

        public Builder accuracy(double accuracy) {
            this.accuracy = accuracy;
            return this;
        }

        /**
         * Each call makes a separate result from the builder's current scores, so later setter
         * calls on the same builder leave results already built unchanged.
         */
        public ModelEvaluationResult build() {
            return new ModelEvaluationResult(this);
        }
    }
}
