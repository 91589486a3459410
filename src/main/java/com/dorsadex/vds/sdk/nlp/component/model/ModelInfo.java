package com.dorsadex.vds.sdk.nlp.component.model;

/**
 * Code and version of a trained model, as read from model-info.json.
 */
public class ModelInfo {
    private String code;
    private String version;

    public String getCode() {
        return code;
    }

    public String getVersion() {
        return version;
    }
}
