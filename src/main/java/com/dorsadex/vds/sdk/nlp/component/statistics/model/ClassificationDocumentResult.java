/*
 * Holds one document's classification outcome: a collection of label results tied to a document
 * id, exposed through the DocumentResult contract. Values are set on the nested Builder, and
 * build() passes the builder to the private constructor, which keeps the collection reference
 * exactly as it was given.
 */
package com.dorsadex.vds.sdk.nlp.component.statistics.model;

import com.dorsadex.vds.sdk.api.annotation.Api;
import com.dorsadex.vds.sdk.api.annotation.Experimental;
import com.dorsadex.vds.sdk.api.nlp.statistics.DocumentResult;

import java.util.Collection;

@Api
@Experimental
public class ClassificationDocumentResult implements DocumentResult {
    private Collection<LabelResult> labels;
    private String documentId;

    /**
     * Builder fields are read directly, and the builder has no defaults, so anything not set stays
     * null.
     */
    private ClassificationDocumentResult(Builder builder) {
        this.labels = builder.labels;
        this.documentId = builder.documentId;
    }

    public Collection<LabelResult> getLabels() {
        return labels;
    }

    @Override
    public String getDocumentId() {
        return documentId;
    }

    public static class Builder {
        private Collection<LabelResult> labels;
        private String documentId;

        public Builder labels(Collection<LabelResult> labels) {
            this.labels = labels;
            return this;
        }

        public Builder documentId(String documentId) {
            this.documentId = documentId;
            return this;
        }

        public ClassificationDocumentResult build() {
            return new ClassificationDocumentResult(this);
        }
    }
}
