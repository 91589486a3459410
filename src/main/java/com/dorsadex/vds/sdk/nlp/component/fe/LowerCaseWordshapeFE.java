package com.dorsadex.vds.sdk.nlp.component.fe;

import com.dorsadex.nlp.uima.util.RegexpUtils;
import com.dorsadex.vds.sdk.api.annotation.Api;
import com.dorsadex.vds.sdk.api.annotation.Experimental;
import com.dorsadex.vds.sdk.api.nlp.fe.Feature;
import com.dorsadex.vds.sdk.api.nlp.fe.FeatureExtractor;
import com.dorsadex.vds.sdk.api.nlp.fe.annotation.FeatureName;
import com.dorsadex.vds.sdk.api.nlp.model.Document;
import com.dorsadex.vds.sdk.api.nlp.model.Element;

import java.util.Collection;
import java.util.Collections;

import org.apache.commons.lang3.StringUtils;

/**
 * Returns a feature with name {@code ALC_ClassSimpleName=shape}, where {@code ClassSimpleName} is name of FOCUS class
 * and {@code shape} is {@code to_lower_case(annotation_text).replace([1-9], 1).strip()}. The feature value is 1.0.
 * Such feature allows create model, that is not looking to character case in text, and digits 1-9 are replaced with
 * {@code 1}.
 *
 * @param <FOCUS> the annotation class to be described by feature
 */
@Api
@Experimental
@FeatureName(LowerCaseWordshapeFE.FEATURE_NAME)
public class LowerCaseWordshapeFE<FOCUS extends Element> implements FeatureExtractor<FOCUS> {
    public static final String FEATURE_NAME = "ALC";

    /**
     * Extracts only one feature for the element.
     * @param document the document to process
     * @param element  the FOCUS element, to which features will be assigned
     * @return list of possible values for provided element
     */
    @Override
    public Collection<Feature> extract(Document document, FOCUS element) {
        // The feature name uses the runtime class of the element, not the declared FOCUS type.
        String elementClassSimpleName = element.getClass().getSimpleName();

        // The default-locale toLowerCase is applied before digit replacement.
        String elementTextInLowerCase = element.getText().toLowerCase();
        // The digit 0 is not replaced. For example, "AB-2023" becomes "ab-1011". Trimming happens
        // after the replacement.
        String featureValue = RegexpUtils.replaceAll(elementTextInLowerCase, "[1-9]", "1").trim();

        // The shape is part of the feature name, so each distinct shape becomes its own feature
        // with value 1.0. For example, "Abc12" on a Token gives "ALC_Token=abc11".
        String featureFullName = StringUtils.join(FEATURE_NAME + "_" + elementClassSimpleName, "=", featureValue);
        return Collections.singletonList(new Feature(featureFullName, 1.0));
    }
}
