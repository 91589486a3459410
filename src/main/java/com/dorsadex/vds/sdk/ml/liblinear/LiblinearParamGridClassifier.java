/*
 * Extends the liblinear options with a grid of cost values and solver types for hyperparameter
 * search. Each grid dimension is turned into command-line fragments, a flag followed by a value,
 * and handed to HyperparameterCombinationGenerator, which produces the combinations. A parallel
 * path builds readable name=value definitions from the same sources in the same order, zips them
 * with the fragments and combines those pairs. A null cost range or a null or empty solver list
 * gives an empty list for that dimension.
 */
package com.dorsadex.vds.sdk.ml.liblinear;

import com.dorsadex.automl.nlp.hpo.mlalgorithm.parameters.RealMultipliedRange;
import com.dorsadex.vds.sdk.api.annotation.Api;
import com.dorsadex.vds.sdk.api.annotation.Experimental;
import com.dorsadex.vds.sdk.api.ml.ParamGridClassifier;
import com.dorsadex.vds.sdk.api.nlp.classifier.ParametersCombinationDefinition;
import com.dorsadex.vds.sdk.api.nlp.util.HyperparameterCombinationGenerator;
import com.dorsadex.vds.sdk.ml.liblinear.constant.LiblinearConstants;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;

@Api
@Experimental
public class LiblinearParamGridClassifier extends LiblinearClassifier implements ParamGridClassifier {
    public static final String DEFINITION_VALUE_SEPARATOR = "=";
    private final RealMultipliedRange costRange;
    private final List<Solver> solverTypes;

    /**
     * super copies the single-value options, such as a fixed cost set through the inherited
     * cost(double), alongside the cost range kept here.
     */
    private LiblinearParamGridClassifier(Builder builder) {
        super(builder);
        this.costRange = builder.costRange;
        this.solverTypes = builder.solvers;
    }

    @Override
    public boolean isParamGridAvailable() {
        return true;
    }

    @Override
    public List<String> getParamGridCombinations() {
        // Example: a range whose values print as 0.1 and 1, with solvers L2R_LR and MCSVM_CS,
        // gives cost fragments "-c 0.1" and "-c 1" and solver fragments "-s 0" and "-s 4" before
        // they are combined.
        List<String> costArgs = getCostArgs();
        List<String> solverTypesArgs = getSolverTypesArgs();

        return HyperparameterCombinationGenerator.generateArgsCombinations(costArgs, solverTypesArgs);
    }

    @Override
    public List<ParametersCombinationDefinition> getParamGridCombinationsWithExplanation() {
        List<String> costArgs = getCostArgs();
        List<String> costDefinitions = getCostDefinitions();
        // Args and definitions are mapped from the same values in the same order, so position i in
        // one list describes position i in the other, which is the alignment the zip pairs on.
        List<ParametersCombinationDefinition> costArgsWithDefinitions =
                HyperparameterCombinationGenerator.zipArgsWithDefinitions(costArgs, costDefinitions);

        List<String> solverTypesArgs = getSolverTypesArgs();
        List<String> solverTypeDefinitions = getSolverTypesDefinitions();
        List<ParametersCombinationDefinition> solverTypeArgsWithDefinitions =
                HyperparameterCombinationGenerator.zipArgsWithDefinitions(solverTypesArgs, solverTypeDefinitions);

        return HyperparameterCombinationGenerator.generateArgsWithDefinitionCombinations(costArgsWithDefinitions,
                solverTypeArgsWithDefinitions);
    }

    private List<String> getSolverTypesArgs() {
        if (CollectionUtils.isNotEmpty(solverTypes)) {
            return solverTypes.stream()
                    .map(it -> LiblinearConstants.SOLVER_TYPE_ARG + " " + it.getId())
                    .collect(Collectors.toList());
        }
        return Collections.emptyList();
    }

    private List<String> getSolverTypesDefinitions() {
        if (CollectionUtils.isNotEmpty(solverTypes)) {
            return solverTypes.stream()
                    .map(it -> "solverType" + DEFINITION_VALUE_SEPARATOR + it.toString())
                    .collect(Collectors.toList());
        }
        return Collections.emptyList();
    }

    private List<String> getCostArgs() {
        if (costRange != null) {
            return costRange.getRange().stream()
                    .map(it -> LiblinearConstants.COST_ARG + " " + it)
                    .collect(Collectors.toList());
        }
        return Collections.emptyList();
    }

    private List<String> getCostDefinitions() {
        if (costRange != null) {
            return costRange.getRange().stream()
                    .map(it -> "cost" + DEFINITION_VALUE_SEPARATOR + it)
                    .collect(Collectors.toList());
        }
        return Collections.emptyList();
    }

    public static class Builder extends LiblinearClassifier.Builder<Builder, LiblinearParamGridClassifier> {

        private RealMultipliedRange costRange;
        private List<Solver> solvers;

        /**
         * Overloads the inherited cost(double): this one sets the grid range, the other a single
         * fixed cost.
         */
        public Builder cost(RealMultipliedRange range) {
            this.costRange = range;
            return this;
        }

        /**
         * Keeps the caller's list reference, so changes to that list before a grid is generated
         * show up in the combinations.
         */
        public Builder solverTypes(List<Solver> solvers) {
            this.solvers = solvers;
            return this;
        }

        @Override
        public LiblinearParamGridClassifier build() {
            return new LiblinearParamGridClassifier(this);
        }
    }
}
