/*
 * Base for named-entity annotators. process asks the subclass's findNERs for spans and adds each
 * one to the document as a NamedEntity with this annotator's mention type and a fixed score of
 * 1.0. Subclasses only detect spans, and ElementDTO carries each span between the two steps. The
 * DTO's text is not copied into the entity; only its offsets are used.
 */
package com.dorsadex.vds.sdk.nlp.component.annotator.ner;

import com.dorsadex.vds.sdk.api.annotation.Api;
import com.dorsadex.vds.sdk.api.annotation.Experimental;
import com.dorsadex.vds.sdk.api.nlp.annotation.DependsOn;
import com.dorsadex.vds.sdk.api.nlp.annotation.Produces;
import com.dorsadex.vds.sdk.api.nlp.annotator.Annotator;
import com.dorsadex.vds.sdk.api.nlp.model.Document;
import com.dorsadex.vds.sdk.api.nlp.model.EntityBoundary;
import com.dorsadex.vds.sdk.api.nlp.model.NamedEntity;

import java.util.List;

@Api
@Experimental
@Produces(NamedEntity.class)
@DependsOn(EntityBoundary.class)
public abstract class BaseNerAnnotator implements Annotator<Document> {

    /**
     * This is the score given to every entity created through the three-argument createElement,
     * which is the overload process uses.
     */
    public static final Double HIGH_CONFIDENCE = 1.0d;

    protected String mentionType;

    protected BaseNerAnnotator(final String mentionType) {
        this.mentionType = mentionType;
    }

    public void process(final Document document) {
        for (final ElementDTO ner : findNERs(document)) {
            createElement(document, ner, mentionType);
        }
    }

    public String getMentionType() {
        return mentionType;
    }

    protected abstract List<ElementDTO> findNERs(Document document);

    /**
     * A subclass that needs a different score can call the four-argument overload directly.
     */
    protected void createElement(final Document document,
                                 final ElementDTO entity,
                                 final String mentionType) {
        createElement(document, entity, mentionType, HIGH_CONFIDENCE);
    }

    protected void createElement(final Document document,
                                 final ElementDTO entity,
                                 final String mentionType,
                                 final Double confidence) {
        // Begin and end are used exactly as given, so findNERs must return absolute document
        // offsets, not offsets inside some sub-element.
        final NamedEntity.Descriptor descriptor = ((NamedEntity.Descriptor) NamedEntity.descriptor()
                .setBegin(entity.getStart())
                .setEnd(entity.getEnd()))
                .setType(mentionType)
                .setScore(confidence);
        document.add(descriptor);
    }

    /**
     * The fields are mutable so a subclass can shift offsets after finding them, as
     * BaseRegexNerAnnotator does when it converts element-relative matches to document offsets.
     */
    protected static class ElementDTO {

        private String text;
        private int start;
        private int end;

        public ElementDTO(final String text, final int start, final int end) {
            this.text = text;
            this.start = start;
            this.end = end;
        }

        /**
         * Leaves text null for callers that have only offsets.
         */
        public ElementDTO(final int start, final int end) {
            this(null, start, end);
        }

        public String getText() {
            return text;
        }

        public void setText(final String text) {
            this.text = text;
        }

        public int getStart() {
            return start;
        }

        public void setStart(final int start) {
            this.start = start;
        }

        public int getEnd() {
            return end;
        }

        public void setEnd(final int end) {
            this.end = end;
        }
    }
}
