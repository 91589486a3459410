/*
 * Repairs OCR-damaged date text with three regex-to-replacement tables read from CSV resources.
 * The steps run in a fixed order: the preprocessing table with replaceAll, then the month table
 * with case-insensitive replaceFirst, then the fix table with replaceAll, and finally a trim.
 * Within one table, rules run in HashMap iteration order rather than CSV row order, so rules whose
 * matches overlap have no fixed order.
 */
package com.dorsadex.vds.sdk.nlp.component.processing.normalization;

import com.dorsadex.nlp.uima.util.ResourceUtils;
import com.dorsadex.vds.sdk.api.annotation.Api;
import com.dorsadex.vds.sdk.api.annotation.Experimental;
import com.dorsadex.vds.sdk.api.exception.SdkException;
import com.dorsadex.vds.sdk.api.nlp.normalization.Normalizer;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.lang3.StringUtils;

@Api
@Experimental
public class OcrErrorsDateNormalizer implements Normalizer {
    private static final String MONTH_CORRECTION_RESOURCE = "normalization/us-month-correction.csv";
    private static final String OCR_DATE_PREPROCESS_RESOURCE = "normalization/ocr-date-preprocess-patterns.csv";
    private static final String OCR_DATE_FIX_RESOURCE = "normalization/ocr-date-fix-patterns.csv";

    /**
     * Field initializers run on each construction, so every instance parses all three files; a
     * read or parse failure surfaces as SdkException from the constructor.
     */
    private Map<String, String> monthMap = readMapResource(MONTH_CORRECTION_RESOURCE);

    private Map<String, String> datePreprocessMapping = readMapResource(OCR_DATE_PREPROCESS_RESOURCE);

    private Map<String, String> ocrDateFixMapping = readMapResource(OCR_DATE_FIX_RESOURCE);

    @Override
    public String normalize(String text) {
        // Null and whitespace-only input return unchanged, so such input is not trimmed.
        if (StringUtils.isBlank(text)) {
            return text;
        }

        String preProcessedText = applyMappingCorrection(text, datePreprocessMapping);
        String monthFixedText = applyMonthCorrection(preProcessedText);
        return applyMappingCorrection(monthFixedText, ocrDateFixMapping).trim();
    }

    private String applyMonthCorrection(String preProcessedText) {
        for (Map.Entry<String, String> entry : monthMap.entrySet()) {
            // Each key is a regex wrapped in a case-insensitive group, and only its first match is
            // replaced; in the value, $ and backslash act as replacement syntax.
            preProcessedText = preProcessedText.replaceFirst("(?i)(" + entry.getKey() + ")", entry.getValue());
        }
        return preProcessedText;
    }

    private String applyMappingCorrection(String s, Map<String, String> correctionMap) {
        for (Map.Entry<String, String> entry : correctionMap.entrySet()) {
            s = s.replaceAll(entry.getKey(), entry.getValue());
        }
        return s;
    }

    private Map<String, String> readMapResource(String resource) {
        Map<String, String> resourceMap = new HashMap<>();
        try (CSVParser parser = new CSVParser(ResourceUtils.getResourceReader(resource), CSVFormat.RFC4180)) {
            parser.forEach(r -> {
                // With a duplicate key, the later row wins; a row with fewer than two columns
                // throws, which is rethrown as SdkException.
                resourceMap.put(r.get(0), r.get(1));
            });
            return resourceMap;
        } catch (Exception e) {
            throw new SdkException(e);
        }
    }
}
