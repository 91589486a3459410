/*
 * Stand-in for the host platform's training type: where a model was trained.
 */
package com.dorsadex.automl.model.info;

public enum TrainingType {
    LOCAL,
    CLUSTER
}
