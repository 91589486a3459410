package com.dorsadex.vds.sdk.api.nlp.model;

/**
 * A sentence of the text.
 */
public interface Sentence extends Element {

    static ElementDescriptor descriptor() {
        return new ElementDescriptor(Sentence.class);
    }
}
