package com.dorsadex.vds.sdk.api.nlp.model;

/**
 * A table cell, with its row and column index in the table.
 */
public interface Cell extends Element {

    int getRowIndex();

    int getColumnIndex();
}
