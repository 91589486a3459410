package com.dorsadex.vds.sdk.api.hypermodel;

/**
 * The kind of model that a training produces.
 */
public enum ModelType {
    INFORMATION_EXTRACTION,
    CLASSIFICATION
}
