package com.dorsadex.vds.sdk.api.nlp.model;

import java.math.BigDecimal;

/**
 * A class that the model predicted for a document, with its score.
 */
public interface Label {

    String getName();

    BigDecimal getScore();
}
