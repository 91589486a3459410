/*
 * Immutable pair of a feature name and its numeric value.
 */
package com.dorsadex.vds.sdk.api.nlp.fe;

import java.util.Objects;

/**
 * A named numeric feature of a focus element.
 */
public class Feature {
    private final String name;
    private final double value;

    public Feature(String name, double value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public double getValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Feature feature = (Feature) o;
        // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, which keeps
        // equals consistent with the boxed value used in hashCode.
        return Double.compare(feature.value, value) == 0 && Objects.equals(name, feature.name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, value);
    }

    @Override
    public String toString() {
        // For example, Feature("shape", 1.0) prints "shape=1.0".
        return name + "=" + value;
    }
}
