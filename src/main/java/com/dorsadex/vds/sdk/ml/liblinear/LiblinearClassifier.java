/*
 * Carries liblinear training options as nullable boxed values, built through a generic fluent
 * Builder whose setters each record one option and return the builder's own type. The constructor
 * copies the builder's fields once, so the classifier has no setters; the class-weight map is the
 * exception, because it is the builder's own instance. The nested Solver enum pairs each solver
 * name with the integer id that LiblinearParamGridClassifier writes after the solver flag.
 */
package com.dorsadex.vds.sdk.ml.liblinear;

import com.dorsadex.vds.sdk.api.annotation.Api;
import com.dorsadex.vds.sdk.api.annotation.Experimental;
import com.dorsadex.vds.sdk.api.ml.Classifier;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

@Api
@Experimental
public class LiblinearClassifier implements Classifier {
    /**
     * Boxed types let null mean an option was never set; only findC, quietMode and classWeights
     * get non-null defaults from the builder.
     */
    private Double cost;
    private Double lossEpsilon;
    private Double bias;
    private Integer cvFolds;
    private Boolean findC;
    private Double tolerance;
    private Solver solver;
    private Map<String, Double> classWeights;
    private Boolean quietMode;

    protected LiblinearClassifier(Builder builder) {
        this.cost = builder.cost;
        this.lossEpsilon = builder.lossEpsilon;
        this.bias = builder.bias;
        this.cvFolds = builder.cvFolds;
        this.findC = builder.findC;
        this.tolerance = builder.tolerance;
        this.solver = builder.solver;
        // Stores the builder's map reference rather than a copy, so weight calls made on the same
        // builder after build also change this classifier's weights.
        this.classWeights = builder.classWeights;
        this.quietMode = builder.quietMode;
    }

    /**
     * @see LiblinearConstants#COST
     */
    public Double getCost() {
        return cost;
    }

    /**
     * @see LiblinearConstants#LOSS_EPSILON
     */
    public Double getLossEpsilon() {
        return lossEpsilon;
    }

    /**
     * @see LiblinearConstants#BIAS
     */
    public Double getBias() {
        return bias;
    }

    /**
     * @see LiblinearConstants#VALIDATION_MODE
     */
    public Integer getCvFolds() {
        return cvFolds;
    }

    /**
     * @see LiblinearConstants#FIND_C
     */
    public Boolean isFindC() {
        return findC;
    }

    /**
     * @see LiblinearConstants#TOLERANCE
     */
    public Double getTolerance() {
        return tolerance;
    }

    /**
     * @see LiblinearConstants#SOLVER_TYPE
     */
    public Solver getSolver() {
        return solver;
    }

    /**
     * @see LiblinearConstants#WEIGHT
     */
    public Map<String, Double> getClassWeights() {
        return classWeights;
    }

    /**
     * @see LiblinearConstants#QUITE_MODE
     */
    public Boolean isQuietMode() {
        return quietMode;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // The getClass comparison means a subclass instance such as LiblinearParamGridClassifier
        // is never equal to a plain LiblinearClassifier, even with identical options.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        LiblinearClassifier that = (LiblinearClassifier) o;
        // Enum constants are singletons, so solver is compared by identity; the other fields go
        // through Objects.equals, which treats two nulls as equal.
        return Objects.equals(cost, that.cost) &&
                Objects.equals(lossEpsilon, that.lossEpsilon) &&
                Objects.equals(bias, that.bias) &&
                Objects.equals(cvFolds, that.cvFolds) &&
                Objects.equals(findC, that.findC) &&
                Objects.equals(tolerance, that.tolerance) &&
                solver == that.solver &&
                Objects.equals(classWeights, that.classWeights) &&
                Objects.equals(quietMode, that.quietMode);
    }

    @Override
    public int hashCode() {
        // Hashes the same nine fields that equals compares, so equal instances get equal hash
        // codes.
        return Objects.hash(cost, lossEpsilon, bias, cvFolds, findC, tolerance, solver, classWeights, quietMode);
    }

    /**
     * B is the concrete builder type returned by every setter and T is the type build produces; a
     * subclass passes itself as B, as LiblinearParamGridClassifier.Builder does.
     */
    public static class Builder<B extends Builder<B, T>, T extends LiblinearClassifier> {
        private Double cost;
        private Double lossEpsilon;
        private Double bias;
        private Integer cvFolds;
        private Boolean findC = false;
        private Double tolerance;
        private Solver solver;
        private Map<String, Double> classWeights = new HashMap<>();
        private Boolean quietMode = false;

        /**
         * @see LiblinearConstants#COST
         */
        public B cost(double cost) {
            this.cost = cost;
            return self();
        }

        /**
         * @see LiblinearConstants#LOSS_EPSILON
         */
        public B lossEpsilon(double lossEpsilon) {
            this.lossEpsilon = lossEpsilon;
            return self();
        }

        /**
         * @see LiblinearConstants#BIAS
         */
        public B bias(double bias) {
            this.bias = bias;
            return self();
        }

        /**
         * @see LiblinearConstants#QUITE_MODE
         */
        public B quietMode() {
            quietMode = true;
            return self();
        }

        /**
         * @see LiblinearConstants#VALIDATION_MODE
         */
        public B cvFolds(int cvFolds) {
            this.cvFolds = cvFolds;
            return self();
        }

        /**
         * @see LiblinearConstants#FIND_C
         */
        public B findC() {
            this.findC = true;
            return self();
        }

        /**
         * @see LiblinearConstants#TOLERANCE
         */
        public B tolerance(double tolerance) {
            this.tolerance = tolerance;
            return self();
        }

        /**
         * @see LiblinearConstants#SOLVER_TYPE
         */
        public B solver(Solver solver) {
            this.solver = solver;
            return self();
        }

        /**
         * @see LiblinearConstants#WEIGHT
         */
        public B weight(String className, double classWeight) {
            // A repeated className replaces the earlier weight, so the last call for a class wins.
            this.classWeights.put(className, classWeight);
            return self();
        }

        /**
         * The unchecked cast holds as long as the runtime builder is an instance of B, which is
         * true when a subclass declares itself as B.
         */
        final B self() {
            return (B) this;
        }

        public T build() {
            // Always creates a plain LiblinearClassifier, so the cast to T only works when T is
            // LiblinearClassifier. A builder whose T is a subclass must override build; otherwise
            // assigning the result fails with ClassCastException.
            return (T) new LiblinearClassifier(this);
        }
    }

    /**
     * Ids run from 0 to 7 and then from 11 to 13, with none in between. getId returns this stored
     * number, not the ordinal, so inserting or reordering constants does not change the ids.
     */
    public enum Solver {
        L2R_LR(0),
        L2R_L2LOSS_SVC_DUAL(1),
        L2R_L2LOSS_SVC(2),
        L2R_L1LOSS_SVC_DUAL(3),
        MCSVM_CS(4),
        L1R_L2LOSS_SVC(5),
        L1R_LR(6),
        L2R_LR_DUAL(7),

        L2R_L2LOSS_SVR(11),
        L2R_L2LOSS_SVR_DUAL(12),
        L2R_L1LOSS_SVR_DUAL(13);

        private final int id;

        Solver(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }
    }
}
