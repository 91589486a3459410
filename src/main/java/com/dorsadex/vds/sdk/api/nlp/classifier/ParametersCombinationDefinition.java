/*
 * Immutable value that pairs one combination's argument string with its readable definition.
 * equals and hashCode both use the two strings, so equal arguments with different definitions
 * count as different combinations.
 */
package com.dorsadex.vds.sdk.api.nlp.classifier;

import java.util.Objects;

/**
 * One combination of a hyperparameter grid: its command-line arguments, separated by single
 * spaces, and a readable definition of them.
 */
public class ParametersCombinationDefinition {
    private final String parametersArgs;
    private final String parametersDefinition;

    public ParametersCombinationDefinition(String parametersArgs, String parametersDefinition) {
        this.parametersArgs = parametersArgs;
        this.parametersDefinition = parametersDefinition;
    }

    public String getParametersArgs() {
        return parametersArgs;
    }

    public String getParametersDefinition() {
        return parametersDefinition;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ParametersCombinationDefinition that = (ParametersCombinationDefinition) o;
        return Objects.equals(parametersArgs, that.parametersArgs) &&
                Objects.equals(parametersDefinition, that.parametersDefinition);
    }

    @Override
    public int hashCode() {
        return Objects.hash(parametersArgs, parametersDefinition);
    }

    @Override
    public String toString() {
        // For example, args "-c 1" with definition "C=1" print as "-c 1 (C=1)"; a null part prints
        // as "null".
        return parametersArgs + " (" + parametersDefinition + ")";
    }
}
