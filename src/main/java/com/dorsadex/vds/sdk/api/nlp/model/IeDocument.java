package com.dorsadex.vds.sdk.api.nlp.model;

import com.dorsadex.vds.sdk.api.nlp.configuration.FieldInfo;

import java.util.Collection;

/**
 * A document of an information-extraction model, with its extracted fields.
 */
public interface IeDocument extends Document {

    Collection<Field> findFields();

    Collection<Field> findFields(String fieldName);

    Collection<FieldInfo> getFieldsInfo();

    void remove(Field field);
}
