/*
 * Applies one given normalizer to the value of each non-empty field with the given name, replacing
 * the value in place.
 */
package com.dorsadex.vds.sdk.nlp.component.processing;

import com.google.common.base.Preconditions;
import com.dorsadex.vds.sdk.api.annotation.Api;
import com.dorsadex.vds.sdk.api.annotation.Experimental;
import com.dorsadex.vds.sdk.api.nlp.model.Field;
import com.dorsadex.vds.sdk.api.nlp.model.IeDocument;
import com.dorsadex.vds.sdk.api.nlp.normalization.Normalizer;
import com.dorsadex.vds.sdk.api.nlp.processing.Processor;

import java.util.Collection;

import org.apache.commons.lang3.StringUtils;

@Api
@Experimental
public class NormalizerProcessor implements Processor<IeDocument> {
    private String fieldName;
    private Normalizer normalizer;

    private NormalizerProcessor() {
    }

    public NormalizerProcessor(String fieldName, Normalizer normalizer) {
        // Both arguments are checked here, so `process` never sees a null name or normalizer from
        // this constructor.
        Preconditions.checkNotNull(fieldName, "Field name is required");
        Preconditions.checkNotNull(normalizer, "Normalizer is required");
        this.fieldName = fieldName;
        this.normalizer = normalizer;
    }

    @Override
    public void process(IeDocument document) {
        Collection<Field> fields = document.findFields(fieldName);
        fields.stream()
                .filter(this::isValidField)
                .forEach(field -> {
                    field.setValue(normalizer.normalize(field.getValue()));
                });
    }

    private boolean isValidField(Field field) {
        // Values that are only whitespace still count as valid and are passed to the normalizer.
        return StringUtils.isNotEmpty(field.getValue());
    }
}
