/*
 * Tests that LiblinearParamGridClassifier expands its cost range and solver list into liblinear
 * option strings, and that the LiblinearClassifier and CompositeClassifier builders keep the
 * settings they are given.
 */
package com.dorsadex.vds.sdk.ml.liblinear;

import com.dorsadex.automl.nlp.hpo.mlalgorithm.parameters.RealMultipliedRange;
import com.dorsadex.vds.sdk.api.nlp.classifier.ParametersCombinationDefinition;
import com.dorsadex.vds.sdk.ml.liblinear.LiblinearClassifier.Solver;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class LiblinearParamGridClassifierTest {

    @Test
    void combinesCostRangeWithSolvers() {
        LiblinearParamGridClassifier grid = new LiblinearParamGridClassifier.Builder()
                .cost(new RealMultipliedRange(0.1, 10, 10))
                .solverTypes(List.of(Solver.L2R_LR, Solver.L2R_L2LOSS_SVR))
                .build();

        // The range gives the costs 0.1, 1.0 and 10.0. Cost varies slowest and solver fastest, so
        // 3 costs times 2 solvers give 6 strings, with L2R_LR written as -s 0 and L2R_L2LOSS_SVR
        // as -s 11.
        assertEquals(List.of("-c 0.1 -s 0", "-c 0.1 -s 11", "-c 1.0 -s 0", "-c 1.0 -s 11", "-c 10.0 -s 0",
                "-c 10.0 -s 11"), grid.getParamGridCombinations());
        List<ParametersCombinationDefinition> explained = grid.getParamGridCombinationsWithExplanation();
        assertEquals(6, explained.size());
        // Each explained combination pairs the option string with a readable name=value list in
        // the same order. The sixth entry is the last cost combined with the last solver.
        assertEquals(new ParametersCombinationDefinition("-c 10.0 -s 11", "cost=10.0, solverType=L2R_L2LOSS_SVR"),
                explained.get(5));

        LiblinearParamGridClassifier solversOnly = new LiblinearParamGridClassifier.Builder()
                .solverTypes(List.of(Solver.MCSVM_CS)).build();
        // With no cost set, only the solver option appears.
        assertEquals(List.of("-s 4"), solversOnly.getParamGridCombinations());
    }

    @Test
    void holdsClassifierSettings() {
        // A second weight for the same label replaces the first, so "a" ends with 2.0. The ints
        // given to cost and weight come back as doubles.
        LiblinearClassifier classifier = new LiblinearClassifier.Builder<>().cost(2).bias(1).solver(Solver.L1R_LR)
                .weight("a", 0.5).weight("a", 2).findC().build();
        assertEquals(2.0, classifier.getCost());
        assertEquals(Map.of("a", 2.0), classifier.getClassWeights());
        assertTrue(classifier.isFindC());
        // Quiet mode is never set here, and the getter gives Boolean.FALSE.
        assertEquals(Boolean.FALSE, classifier.isQuietMode());

        CompositeClassifier composite = new CompositeClassifier.Builder<>().modelName("invoices").build();
        // The map returned by getClassifiersMap can be added to, and the composite later gives
        // back the same classifier under that key.
        composite.getClassifiersMap().put("total", classifier);
        assertEquals("invoices", composite.getModelName());
        assertEquals(classifier, composite.getClassifiersMap().get("total"));
    }
}
