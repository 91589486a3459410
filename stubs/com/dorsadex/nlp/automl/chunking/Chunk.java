/*
 * Stand-in for the host platform's chunk: a gold annotation of a document, the expected value
 * that training learns from.
 */
package com.dorsadex.nlp.automl.chunking;

import com.dorsadex.vds.sdk.api.nlp.model.Element;

public interface Chunk extends Element {
}
