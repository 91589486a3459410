/*
 * Stand-in for the AutoML configuration of one post-processor, read with Gson: the class to
 * build and its parameters.
 */
package com.dorsadex.automl.model.info;

import java.util.List;

public class PostProcessorConfig {
    private String className;
    private List<PostProcessorParameterConfig> parameters;

    public String getClassName() {
        return className;
    }

    public List<PostProcessorParameterConfig> getParameters() {
        return parameters;
    }
}
