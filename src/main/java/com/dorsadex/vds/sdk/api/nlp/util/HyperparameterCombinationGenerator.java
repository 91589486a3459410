/*
 * Static helpers that expand per-hyperparameter value lists into every combination. The results
 * are either space-joined argument strings or ParametersCombinationDefinition objects whose args
 * and definitions are joined in step. zipArgsWithDefinitions builds those objects from parallel
 * lists. The private constructor prevents instantiation.
 */
package com.dorsadex.vds.sdk.api.nlp.util;

import com.dorsadex.vds.sdk.api.nlp.classifier.ParametersCombinationDefinition;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the cartesian product of hyperparameter values. An empty list adds no dimension.
 */
public final class HyperparameterCombinationGenerator {
    private static final String ARGS_SEPARATOR = " ";
    private static final String DEFINITIONS_SEPARATOR = ", ";

    private HyperparameterCombinationGenerator() {
    }

    /**
     * Earlier lists vary slowest. For example, ["-a 1","-a 2"], [] and ["-b x","-b y"] give "-a 1
     * -b x", "-a 1 -b y", "-a 2 -b x" and "-a 2 -b y". The result size is the product of the
     * non-empty list sizes. No lists, or only empty ones, give an empty result.
     */
    @SafeVarargs
    public static List<String> generateArgsCombinations(List<String>... argsLists) {
        List<String> combinations = new ArrayList<>();
        for (List<String> args : argsLists) {
            if (args.isEmpty()) {
                continue;
            }
            // The first non-empty list seeds the result; without this step the nested loop over an
            // empty list of combinations would never produce anything.
            if (combinations.isEmpty()) {
                combinations.addAll(args);
                continue;
            }
            List<String> next = new ArrayList<>();
            for (String prefix : combinations) {
                for (String arg : args) {
                    next.add(prefix + ARGS_SEPARATOR + arg);
                }
            }
            combinations = next;
        }
        return combinations;
    }

    /**
     * Pairs each argument with the definition at the same index.
     */
    public static List<ParametersCombinationDefinition> zipArgsWithDefinitions(List<String> args,
                                                                               List<String> definitions) {
        // Mismatched sizes are rejected before any pairing; for example, 3 args and 2 definitions
        // give "Got 3 arguments for 2 definitions".
        if (args.size() != definitions.size()) {
            throw new IllegalArgumentException("Got " + args.size() + " arguments for " + definitions.size()
                    + " definitions");
        }
        List<ParametersCombinationDefinition> zipped = new ArrayList<>();
        for (int i = 0; i < args.size(); i++) {
            zipped.add(new ParametersCombinationDefinition(args.get(i), definitions.get(i)));
        }
        return zipped;
    }

    /**
     * Works like generateArgsCombinations but also joins the definitions with ", ". For example,
     * "-a 1"/"a=1" crossed with "-b x"/"b=x" gives args "-a 1 -b x" with definition "a=1, b=x".
     */
    @SafeVarargs
    public static List<ParametersCombinationDefinition> generateArgsWithDefinitionCombinations(
            List<ParametersCombinationDefinition>... lists) {
        List<ParametersCombinationDefinition> combinations = new ArrayList<>();
        for (List<ParametersCombinationDefinition> list : lists) {
            if (list.isEmpty()) {
                continue;
            }
            if (combinations.isEmpty()) {
                combinations.addAll(list);
                continue;
            }
            List<ParametersCombinationDefinition> next = new ArrayList<>();
            for (ParametersCombinationDefinition prefix : combinations) {
                for (ParametersCombinationDefinition item : list) {
                    next.add(new ParametersCombinationDefinition(
                            prefix.getParametersArgs() + ARGS_SEPARATOR + item.getParametersArgs(),
                            prefix.getParametersDefinition() + DEFINITIONS_SEPARATOR + item.getParametersDefinition()));
                }
            }
            combinations = next;
        }
        return combinations;
    }
}
