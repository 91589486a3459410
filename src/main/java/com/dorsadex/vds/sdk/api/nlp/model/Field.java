package com.dorsadex.vds.sdk.api.nlp.model;

import java.util.Map;

/**
 * A value that the model extracted for a field.
 */
public interface Field extends Element {

    String getName();

    String getValue();

    void setValue(String value);

    Double getScore();

    Map<String, Object> getAttributes();
}
