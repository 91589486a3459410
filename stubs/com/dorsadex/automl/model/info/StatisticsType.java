/*
 * Stand-in for the host platform's statistics type: how the evaluation stored in
 * extended-model-info.json was obtained.
 */
package com.dorsadex.automl.model.info;

public enum StatisticsType {
    TEST_SET,
    CROSS_VALIDATION
}
