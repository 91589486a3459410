package com.dorsadex.vds.sdk.api.nlp.model;

/**
 * A mention of a named entity, with its type and the confidence of the annotator that found it.
 */
public interface NamedEntity extends Element {

    String getType();

    Double getScore();

    static Descriptor descriptor() {
        return new Descriptor();
    }

    class Descriptor extends ElementDescriptor {
        private String type;
        private Double score;

        public Descriptor() {
            super(NamedEntity.class);
        }

        public String getType() {
            return type;
        }

        public Descriptor setType(String type) {
            this.type = type;
            return this;
        }

        public Double getScore() {
            return score;
        }

        public Descriptor setScore(Double score) {
            this.score = score;
            return this;
        }
    }
}
