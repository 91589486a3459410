package com.dorsadex.vds.sdk.api.nlp.model;

/**
 * A span between two neighbouring structural edges of the document.
 */
public interface EntityBoundary extends Element {

    static Descriptor descriptor() {
        return new Descriptor();
    }

    class Descriptor extends ElementDescriptor {

        public Descriptor() {
            super(EntityBoundary.class);
        }
    }
}
