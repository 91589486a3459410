/*
 * Gathers the comparison output for one document: field-level results, group-level results and the
 * document id, behind the DocumentResult contract. The Builder collects the three values in any
 * order, and build() hands them to the private constructor, which keeps the collection references
 * as they were passed.
 */
package com.dorsadex.vds.sdk.nlp.component.statistics.model;

import com.dorsadex.vds.sdk.api.annotation.Api;
import com.dorsadex.vds.sdk.api.annotation.Experimental;
import com.dorsadex.vds.sdk.api.nlp.statistics.DocumentResult;

import java.util.Collection;

@Api
@Experimental
public class IeDocumentResult implements DocumentResult {
    private Collection<FieldResult> results;
    private Collection<GroupFieldResult> groupResults;
    private String documentId;

    /**
     * Fields not set on the builder stay null; no empty collections are put in their place.
     */
    private IeDocumentResult(Builder builder) {
        this.results = builder.results;
        this.groupResults = builder.groupResults;
        this.documentId = builder.documentId;
    }

    public Collection<FieldResult> getResults() {
        return results;
    }

    public Collection<GroupFieldResult> getGroupResults() {
        return groupResults;
    }

    @Override
    public String getDocumentId() {
        return documentId;
    }

    /**
     * Each setter returns the same builder, so calls can be chained. build() can run more than
     * once, and the results it makes then share the same collections.
     */
    public static class Builder {
        private Collection<FieldResult> results;
        private Collection<GroupFieldResult> groupResults;
        private String documentId;

        public Builder results(Collection<FieldResult> results) {
            this.results = results;
            return this;
        }

        public Builder groupResults(Collection<GroupFieldResult> groupResults) {
            this.groupResults = groupResults;
            return this;
        }

        public Builder documentId(String documentId) {
            this.documentId = documentId;
            return this;
        }

        public IeDocumentResult build() {
            return new IeDocumentResult(this);
        }
    }
}
