/*
 * Holds the settings of an F-beta score function: a beta value, a micro flag and a map of
 * per-label weights. The setters return the same instance so that calls chain, as ScoreFunctions
 * does, and the class itself computes nothing.
 */
package com.dorsadex.vds.sdk.hpo.score;

import com.dorsadex.vds.sdk.api.annotation.Api;
import com.dorsadex.vds.sdk.api.annotation.Experimental;
import com.dorsadex.vds.sdk.api.hpo.ScoreFunction;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

@Api
@Experimental
public class FBetaScoreFunction implements ScoreFunction {

    /**
     * A beta of 1 is the setting used by the no-argument constructor.
     */
    private double beta = 1;
    private boolean micro = false;
    private Map<String, Double> weights = new HashMap<>();

    public FBetaScoreFunction() {
    }

    public FBetaScoreFunction(double beta) {
        this.beta = beta;
    }

    public double getBeta() {
        return beta;
    }

    public boolean isMicro() {
        return micro;
    }

    public FBetaScoreFunction micro(boolean micro) {
        this.micro = micro;
        return this;
    }

    public Map<String, Double> getWeights() {
        // Returns the live map, so changes made by the caller affect this instance.
        return weights;
    }

    public FBetaScoreFunction weights(Map<String, Double> weights) {
        // Merges into the existing map rather than replacing it, so labels already set keep their
        // weight unless the argument names them again.
        this.weights.putAll(weights);
        return this;
    }

    public FBetaScoreFunction classes(String... classes) {
        Arrays.stream(classes)
            .forEach(c -> {
                // Each named label gets weight 1.0, overwriting any earlier weight; with no labels
                // the map is left unchanged.
                weights.put(c, 1.0);
            });
        return this;
    }

    public FBetaScoreFunction weight(String label, double weight) {
        weights.put(label, weight);
        return this;
    }
}
