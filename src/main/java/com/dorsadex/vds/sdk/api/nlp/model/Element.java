package com.dorsadex.vds.sdk.api.nlp.model;

/**
 * A span of a document's text, given by its begin and end offsets (end exclusive).
 */
public interface Element {

    int getBegin();

    int getEnd();

    /**
     * The covered text of the document.
     */
    String getText();

    /**
     * Describes an element for {@link Document#add}: its type and its span.
     */
    class ElementDescriptor {
        private final Class<? extends Element> elementClass;
        private int begin;
        private int end;

        public ElementDescriptor(Class<? extends Element> elementClass) {
            this.elementClass = elementClass;
        }

        public Class<? extends Element> getElementClass() {
            return elementClass;
        }

        public int getBegin() {
            return begin;
        }

        public ElementDescriptor setBegin(int begin) {
            this.begin = begin;
            return this;
        }

        public int getEnd() {
            return end;
        }

        public ElementDescriptor setEnd(int end) {
            this.end = end;
            return this;
        }
    }
}
