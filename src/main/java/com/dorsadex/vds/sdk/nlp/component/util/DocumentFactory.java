package com.dorsadex.vds.sdk.nlp.component.util;

import com.dorsadex.vds.nlp.uima.util.AutoMLDocumentFactory;
import com.dorsadex.vds.sdk.api.annotation.Api;
import com.dorsadex.vds.sdk.api.annotation.Experimental;
import com.dorsadex.vds.sdk.api.exception.SdkException;
import com.dorsadex.vds.sdk.api.nlp.configuration.FieldInfo;
import com.dorsadex.vds.sdk.api.nlp.model.ClassificationDocument;
import com.dorsadex.vds.sdk.api.nlp.model.IeDocument;

import java.util.List;

/**
 * Utility to create IE and Classification documents
 */
@Api
@Experimental
public class DocumentFactory {

    /**
     * Creates {@link IeDocument} from HTML and plain text
     *
     * @param html processed html source
     * @param text plain text content
     * @return wrapped {@link IeDocument}
     * @throws SdkException if error occurred
     */
    public static IeDocument createIeDocument(String html, String text) {
        // Any exception from the underlying factory, checked or not, is rethrown as SdkException
        // with the original as its cause, so callers handle a single type.
        try {
            return AutoMLDocumentFactory.createIeDocument(html, text);
        } catch (Exception e) {
            throw new SdkException(e);
        }
    }

    /**
     * Creates {@link IeDocument} from HTML, plain text, and ordered list of {@link FieldInfo}
     *
     * @param html   processed html source
     * @param text   plain text content
     * @param fields ordered list of {@link FieldInfo}
     * @return wrapped {@link IeDocument}
     * @throws SdkException if error occurred
     */
    public static IeDocument createIeDocument(String html, String text, List<FieldInfo> fields) {
        try {
            // The fields list is passed through as given; its order is kept, so callers must
            // supply fields in the intended order.
            return AutoMLDocumentFactory.createIeDocument(html, text, fields);
        } catch (Exception e) {
            throw new SdkException(e);
        }
    }

    /**
     * Creates {@link ClassificationDocument} from HTML and plain text
     *
     * @param html processed html source
     * @param text plain text content
     * @return wrapped {@link ClassificationDocument}
     * @throws SdkException if error occurred
     */
    public static ClassificationDocument createClassificationDocument(String html, String text) {
        try {
            // Same wrapping as the IE variants: every failure surfaces as SdkException carrying
            // the original cause.
            return AutoMLDocumentFactory.createClassificationDocument(html, text);
        } catch (Exception e) {
            throw new SdkException(e);
        }
    }
}
