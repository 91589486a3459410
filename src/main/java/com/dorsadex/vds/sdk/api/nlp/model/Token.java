package com.dorsadex.vds.sdk.api.nlp.model;

/**
 * A token of the text.
 */
public interface Token extends Element {

    static ElementDescriptor descriptor() {
        return new ElementDescriptor(Token.class);
    }
}
