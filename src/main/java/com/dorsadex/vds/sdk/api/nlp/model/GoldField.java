package com.dorsadex.vds.sdk.api.nlp.model;

import java.util.Map;

/**
 * The expected value of a field, as marked in the document.
 */
public interface GoldField extends Element {

    String getName();

    String getValue();

    Map<String, Object> getAttributes();
}
