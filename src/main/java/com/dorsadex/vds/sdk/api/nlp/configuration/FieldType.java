package com.dorsadex.vds.sdk.api.nlp.configuration;

/**
 * The kind of a field of an IE model: a single extracted value or a line item that groups
 * child fields.
 */
public enum FieldType {
    INFO_EXTRACTION,
    LINE_ITEM
}
