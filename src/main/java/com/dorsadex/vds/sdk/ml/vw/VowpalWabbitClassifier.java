package com.dorsadex.vds.sdk.ml.vw;

import com.dorsadex.vds.sdk.api.annotation.Api;
import com.dorsadex.vds.sdk.api.annotation.Experimental;
import com.dorsadex.vds.sdk.api.ml.Classifier;

import java.util.HashMap;
import java.util.Map;

/**
 * Class defines Vowpal Wabbit classifier {@link Classifier} with following settings:
 * <ul>
 * <li>{@link LossFunction} being used in the optimization;</li>
 * <li>L1 regularization parameter;</li>
 * <li>L2 regularization parameter;</li>
 * <li>Learning rate;</li>
 * <li>Decay learning rate;</li>
 * <li>Number of passes over the data;</li>
 * <li>Flag indicating if FTRL based proximal optimization should be used;</li>
 * <li>Flag indicating if cache file should be used;</li>
 * <li>Flag indicating if the cache file should be deleted after
 * replaced;</li>
 * <li>size of the space to use to encode the features, calculated as a power
 * of the number 2;</li>
 * <li>additional parameters being passed to Vowpal Wabbit model.</li>
 * </ul>
 */
@Api
@Experimental
public class VowpalWabbitClassifier implements Classifier {

    /**
     * {@link LossFunction} being used in the optimization.
     */
    private LossFunction lossFunction;

    /**
     * Learning rate.
     */
    private Double learningRate;

    /**
     * Number of passes over the data.
     */
    private Integer passes;

    /**
     * (0,1] decay learning rate.
     */
    private Double decayLearningRate;

    /**
     * Flag indicating if FTRL based proximal optimization should be used.
     * Defaults to false.
     */
    private Boolean ftrl;

    /**
     * L1 regularization.
     */
    private Double l1;

    /**
     * L2 regularization.
     */
    private Double l2;

    /**
     * Additional parameters being passed to Vowpal Wabbit model.
     */
    private Map<String, Object> parameters;

    /**
     * Flag indicating if cache file should be used.
     * Defaults to false.
     */
    private Boolean useCache;

    /**
     * Flag indicating if the cache file should be deleted after replaced.
     * Defaults to false.
     */
    private Boolean deleteCache;

    /**
     * Size of the space to use to encode the features, calculated as a power of the number 2.
     */
    private Integer maxFeatureSize;

    /**
     * Loss function is primary function being used in the optimization process.
     * See {@link VowpalWabbitClassifier} for details.
     */
    public enum LossFunction {
        /**
         * squared loss function.
         */
        SQUARED,

        /**
         * quantile loss function.
         */
        QUANTILE,

        /**
         * logistic loss function.
         */
        LOGISTIC,

        /**
         * hinge loss function.
         */
        HINGE,

        /**
         * poisson loss function.
         */
        POISSON,

        /**
         * classic squared loss function.
         */
        CLASSIC
    }

    @SuppressWarnings("checkstyle:HiddenField")
    public static class Builder {

        private LossFunction lossFunction;
        private Double learningRate;
        private Integer passes;
        private Double decayLearningRate;
        private Boolean ftrl = false;
        private Double l1;
        private Double l2;
        private Map<String, Object> parameters = new HashMap<>();
        private Boolean useCache = false;
        private Boolean deleteCache = false;
        private Integer maxFeatureSize;

        /**
         * Sets {@link LossFunction} being used in the optimization.
         *
         * @param lossFunction a loss function.
         */
        public Builder lossFunction(final LossFunction lossFunction) {
            this.lossFunction = lossFunction;
            return this;
        }

        /**
         * Sets learning rate.
         *
         * @param learningRate learning rate.
         */
        public Builder learningRate(final Double learningRate) {
            this.learningRate = learningRate;
            return this;
        }

        /**
         * Sets number of passes over the data.
         *
         * @param passes number of passes over the data.
         */
        public Builder passes(final Integer passes) {
            this.passes = passes;
            return this;
        }

        /**
         * Sets (0,1] decay learning rate.
         *
         * @param decayLearningRate (0,1] decay learning rate.
         */
        public Builder decayLearningRate(final Double decayLearningRate) {
            this.decayLearningRate = decayLearningRate;
            return this;
        }

        /**
         * Enables FTRL based proximal optimization.
         */
        public Builder ftrl() {
            this.ftrl = true;
            return this;
        }

        /**
         * Sets L1 regularization coefficient.
         *
         * @param l1 L1 regularization coefficient.
         */
        public Builder l1(final Double l1) {
            this.l1 = l1;
            return this;
        }

        /**
         * Sets L2 regularization coefficient.
         *
         * @param l2 L2 regularization.
         */
        public Builder l2(final Double l2) {
            this.l2 = l2;
            return this;
        }

        /**
         * Sets custom parameter being passed to Vowpal Wabbit model.
         *
         * @param parameter parameter name.
         * @param value     parameter value.
         */
        public Builder parameter(final String parameter, final Object value) {
            this.parameters.put(parameter, value);
            return this;
        }

        /**
         * Sets custom parameters being passed to Vowpal Wabbit model.
         *
         * @param parameters parameter name and value map.
         */
        public Builder parameters(final Map<String, Object> parameters) {
            this.parameters.putAll(parameters);
            return this;
        }

        /**
         * Enables cache file usage.
         */
        public Builder useCache() {
            this.useCache = true;
            return this;
        }

        /**
         * Enables cache file removal after replaced.
         */
        public Builder deleteCache() {
            this.deleteCache = true;
            return this;
        }

        /**
         * Sets size of the space to use to encode the features, calculated as a power of the number 2.
         *
         * @param maxFeatureSize size of the space to use to encode the features, calculated as a power of the number 2.
         */
        public Builder maxFeatureSize(final Integer maxFeatureSize) {
            this.maxFeatureSize = maxFeatureSize;
            return this;
        }

        public VowpalWabbitClassifier build() {
            return new VowpalWabbitClassifier(this);
        }
    }

    private VowpalWabbitClassifier(final Builder builder) {
        this.lossFunction = builder.lossFunction;
        this.learningRate = builder.learningRate;
        this.passes = builder.passes;
        this.decayLearningRate = builder.decayLearningRate;
        this.ftrl = builder.ftrl;
        this.l1 = builder.l1;
        this.l2 = builder.l2;
        this.parameters = builder.parameters;
        this.useCache = builder.useCache;
        this.deleteCache = builder.deleteCache;
        this.maxFeatureSize = builder.maxFeatureSize;
    }

    public LossFunction getLossFunction() {
        return lossFunction;
    }

    public Double getLearningRate() {
        return learningRate;
    }

    public Integer getPasses() {
        return passes;
    }

    public Double getDecayLearningRate() {
        return decayLearningRate;
    }

    public Boolean isFtrl() {
        return ftrl;
    }

    public Double getL1() {
        return l1;
    }

    public Double getL2() {
        return l2;
    }

    public Map<String, Object> getParameters() {
        return parameters;
    }

    public Boolean isUseCache() {
        return useCache;
    }

    public Boolean isDeleteCache() {
        return deleteCache;
    }

    public Integer getMaxFeatureSize() {
        return maxFeatureSize;
    }

}
