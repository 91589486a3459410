/*
 * Static factories that build configured score functions, mostly by chaining the
 * FBetaScoreFunction setters; each call returns a new instance.
 */
package com.dorsadex.vds.sdk.hpo.score;

import com.dorsadex.vds.sdk.api.hpo.ScoreFunction;

import java.util.Map;

public class ScoreFunctions {

    public static ScoreFunction f1Avg() {
        // Gives beta 1, micro off and no weights.
        return new FBetaScoreFunction();
    }

    public static ScoreFunction fBeta(double beta, String... classes) {
        // For example, fBeta(2, "a", "b") yields beta 2 with weights {a=1.0, b=1.0}.
        return new FBetaScoreFunction(beta).classes(classes);
    }

    public static ScoreFunction fBetaMicro(double beta, String... classes) {
        // Same as fBeta but with the micro flag set.
        return new FBetaScoreFunction(beta).classes(classes).micro(true);
    }

    public static ScoreFunction fBetaWeightedAvg(double beta, Map<String, Double> weights) {
        // The entries are copied into the function's own map, so later changes to the caller's map
        // do not reach the function.
        return new FBetaScoreFunction(beta).weights(weights);
    }

    public static ScoreFunction mse() {
        return new MseScoreFunction();
    }

    public static ScoreFunction aucRoc() {
        return new AucRocScoreFunction();
    }

    public static ScoreFunction aucPr() {
        return new AucPrScoreFunction();
    }

    public static ScoreFunction aucPrOver80() {
        return new AucPrOver80ScoreFunction();
    }

    public static ScoreFunction totalCorrectCount() {
        // Built with no excluded labels.
        return new TotalCorrectCountScoreFunction();
    }
}
