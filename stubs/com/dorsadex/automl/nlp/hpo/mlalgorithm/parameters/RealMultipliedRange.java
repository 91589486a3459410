/*
 * Stand-in for the host platform's real hyperparameter range: the values from start to end (both
 * included), each the previous one times the multiplier, e.g. 0.1, 1.0, 10.0.
 */
package com.dorsadex.automl.nlp.hpo.mlalgorithm.parameters;

import com.google.common.base.Preconditions;

import java.util.ArrayList;
import java.util.List;

public class RealMultipliedRange {
    private final double start;
    private final double end;
    private final double multiplier;

    public RealMultipliedRange(double start, double end, double multiplier) {
        Preconditions.checkArgument(start > 0 && multiplier > 1, "Range needs start > 0 and multiplier > 1");
        this.start = start;
        this.end = end;
        this.multiplier = multiplier;
    }

    public List<Double> getRange() {
        List<Double> range = new ArrayList<>();
        // The power keeps each value at one rounding from start * multiplier^i.
        for (int i = 0; start * Math.pow(multiplier, i) <= end * (1 + 1e-9); i++) {
            range.add(start * Math.pow(multiplier, i));
        }
        return range;
    }
}
