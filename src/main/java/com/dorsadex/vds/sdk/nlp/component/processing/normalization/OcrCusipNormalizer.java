/*
 * Corrects OCR-read CUSIP strings with a CusipCorrectionModel loaded in the constructor from a
 * bundled JSON resource, returning the model's correction in upper case, or the input when it
 * offers none.
 */
package com.dorsadex.vds.sdk.nlp.component.processing.normalization;

import com.dorsadex.nlp.uima.util.ResourceUtils;
import com.dorsadex.vds.sdk.api.annotation.Api;
import com.dorsadex.vds.sdk.api.annotation.Experimental;
import com.dorsadex.vds.sdk.api.exception.SdkException;
import com.dorsadex.vds.sdk.api.nlp.normalization.Normalizer;
import com.dorsadex.vds.sdk.nlp.component.processing.normalization.cusip.CusipCorrectionModel;

import java.io.IOException;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;

@Api
@Experimental
public class OcrCusipNormalizer implements Normalizer {

    private final CusipCorrectionModel model;

    public OcrCusipNormalizer() {
        try {
            model = new CusipCorrectionModel();
            model.load(ResourceUtils.getResourceReader("normalization/cusip/cusip_model.json"));
        } catch (IOException e) {
            throw new SdkException(e);
        }
    }

    @Override
    public String normalize(String text) {
        // Null or blank input yields null, not the input.
        if (StringUtils.isBlank(text)) {
            return null;
        }

        Pair<String, Double> correctionResult = model.correctCusip(text);
        // Only the left element of the pair is used; its Double is ignored.
        return correctionResult.getLeft() == null ? text : correctionResult.getLeft().toUpperCase();
    }
}
