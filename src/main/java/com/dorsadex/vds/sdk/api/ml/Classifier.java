package com.dorsadex.vds.sdk.api.ml;

/**
 * Settings of a machine-learning algorithm that the host trains.
 */
public interface Classifier {
}
