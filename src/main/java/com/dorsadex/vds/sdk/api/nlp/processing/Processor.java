package com.dorsadex.vds.sdk.api.nlp.processing;

import com.dorsadex.vds.sdk.api.nlp.model.Document;

/**
 * Changes the results on a document after extraction.
 */
public interface Processor<T extends Document> {

    void process(T document);
}
