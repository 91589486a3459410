/*
 * Stand-in for the host platform's pipeline type: whether a pipeline trains a model or runs a
 * trained one. Run configurations put its name under the "pipelineType" parameter.
 */
package com.dorsadex.nlp.uima.api.component;

public enum PipelineType {
    TRAINING,
    EXECUTION
}
