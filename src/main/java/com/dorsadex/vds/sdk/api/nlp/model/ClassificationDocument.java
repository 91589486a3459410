package com.dorsadex.vds.sdk.api.nlp.model;

import java.util.Collection;

/**
 * A document of a classification model, with its predicted labels.
 */
public interface ClassificationDocument extends Document {

    Collection<Label> findLabels();
}
