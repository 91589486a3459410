/*
 * Stand-in for the AutoML configuration of one post-processor parameter, read with Gson: the
 * Java field to set, the class to build it as (optional) and its value.
 */
package com.dorsadex.automl.model.info;

public class PostProcessorParameterConfig {
    private String fieldName;
    private String className;
    private Object value;

    public String getFieldName() {
        return fieldName;
    }

    public String getClassName() {
        return className;
    }

    public Object getValue() {
        return value;
    }
}
