/*
 * Stand-in for the host platform's feature-extractor helpers: feature names joined from their
 * parts, and the table cell an element lies in.
 */
package com.dorsadex.vds.nlp.uima.util;

import com.dorsadex.vds.sdk.api.nlp.model.Cell;
import com.dorsadex.vds.sdk.api.nlp.model.Document;
import com.dorsadex.vds.sdk.api.nlp.model.Element;
import com.google.common.collect.Iterables;

public final class FeatureExtractorsUtils {
    private static final String FEATURE_NAME_DELIMITER = "_";

    private FeatureExtractorsUtils() {
    }

    /**
     * Joins the parts with "_", e.g. posIn_Token_Line_2.
     */
    public static String createFeatureName(String... parts) {
        return String.join(FEATURE_NAME_DELIMITER, parts);
    }

    /**
     * The innermost cell that covers the element, or null when it lies in no cell.
     */
    public static Cell getFocusCell(Document document, Element element) {
        return Iterables.getLast(document.findCovering(Cell.class, element), null);
    }
}
