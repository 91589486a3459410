package com.dorsadex.vds.sdk.api.hpo;

/**
 * The score that hyperparameter optimisation maximises when it compares trained models.
 */
public interface ScoreFunction {
}
