package com.dorsadex.vds.sdk.api.nlp.annotator;

/**
 * Raised when an annotator is configured or used wrongly.
 */
public class AnnotatorException extends RuntimeException {

    public AnnotatorException(String message) {
        super(message);
    }
}
