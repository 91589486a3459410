package com.dorsadex.vds.sdk.api.nlp.statistics;

/**
 * The evaluation of one document.
 */
public interface DocumentResult {

    String getDocumentId();
}
