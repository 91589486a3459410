/*
 * Checks the settings that the ScoreFunctions factory methods put into the functions they return,
 * by casting each one to its concrete class and reading its getters.
 */
package com.dorsadex.vds.sdk.hpo.score;

import org.junit.jupiter.api.Test;

import java.util.Map;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ScoreFunctionsTest {

    @Test
    void buildsScoreFunctionSettings() {
        FBetaScoreFunction fBeta = (FBetaScoreFunction) ScoreFunctions.fBetaMicro(2, "a", "b");
        assertEquals(2.0, fBeta.getBeta());
        assertTrue(fBeta.isMicro());
        // Each label passed to fBetaMicro gets a weight of 1.0.
        assertEquals(Map.of("a", 1.0, "b", 1.0), fBeta.getWeights());

        FBetaScoreFunction weighted = (FBetaScoreFunction) ScoreFunctions.fBetaWeightedAvg(0.5, Map.of("a", 3.0));
        assertEquals(Map.of("a", 3.0), weighted.getWeights());
        // f1Avg is an F-beta function with beta 1.
        assertEquals(1.0, ((FBetaScoreFunction) ScoreFunctions.f1Avg()).getBeta());

        // totalCorrectCount excludes no labels unless told to.
        assertEquals(Set.of(), ((TotalCorrectCountScoreFunction) ScoreFunctions.totalCorrectCount()).getExcludedLabels());
        assertInstanceOf(AucPrOver80ScoreFunction.class, ScoreFunctions.aucPrOver80());
    }
}
