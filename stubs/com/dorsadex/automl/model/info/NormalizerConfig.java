/*
 * Stand-in for the AutoML configuration of one normalizer, read with Gson: the class to
 * build and its parameters.
 */
package com.dorsadex.automl.model.info;

import java.util.List;

public class NormalizerConfig {
    private String className;
    private List<NormalizerParameterConfig> parameters;

    public String getClassName() {
        return className;
    }

    public List<NormalizerParameterConfig> getParameters() {
        return parameters;
    }
}
