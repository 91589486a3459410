/*
 * Shared names and node builders for model merge and split. The constants form paths such as
 * <model>/output/model/fields.json and <model>/output/model/<code>. The helpers rebuild the root
 * and LINE_ITEM FieldInfo nodes around new child lists.
 */
package com.dorsadex.vds.sdk.nlp.component.util;

import com.dorsadex.vds.sdk.api.exception.SdkException;
import com.dorsadex.vds.sdk.api.nlp.configuration.FieldInfo;
import com.dorsadex.vds.sdk.api.nlp.configuration.FieldType;

import java.util.List;

public class ModelUtil {
    public static final String OUTPUT_SUFFIX = "output";
    public static final String FIELD_MODEL_PATH = "model";
    public static final String FIELD_RESOURCE_PATH = "resources";
    public static final String EXTENDED_MODEL_INFO_FILENAME = "extended-model-info.json";
    public static final String MODEL_INFO_FILENAME = "model-info.json";
    public static final String FIELDS_FILENAME = "fields.json";
    public static final int FIRST_INDEX = 0;
    public static final String SPLIT_SUFFIX = "_split";
    public static final String FIELDS_TO_KEEP_DELIMITER = ",";

    private ModelUtil() {
    }

    /**
     * Builds a fresh root from the type's name, taking only type, required and multiValue from
     * mainField, with the children in the given order.
     */
    public static FieldInfo setFields(FieldInfo mainField, List<FieldInfo> finalFieldsChildren) {
        FieldInfo.Builder finalFieldsBuilder = (new FieldInfo.Builder(mainField.getType().name()))
                .type(mainField.getType())
                .required(mainField.isRequired())
                .multiValue(mainField.isMultiValue());
        for (FieldInfo f : finalFieldsChildren) {
            finalFieldsBuilder.child(f);
        }
        return finalFieldsBuilder.build();
    }

    /**
     * Rebuilds the LINE_ITEM with the given children and inserts it at index 0 of
     * finalFieldsChildren. The list is changed in place, so it must be mutable.
     */
    public static void setLineItem(List<FieldInfo> finalFieldsChildren, FieldInfo mainFieldsLineItem,
                                   List<FieldInfo> finalFieldsLineItemChildren) {
        FieldInfo.Builder finalLineItemBuilder = (new FieldInfo.Builder(FieldType.LINE_ITEM.name()))
                .type(mainFieldsLineItem.getType())
                .required(mainFieldsLineItem.isRequired())
                .multiValue(mainFieldsLineItem.isMultiValue());
        for (FieldInfo f : finalFieldsLineItemChildren) {
            finalLineItemBuilder.child(f);
        }
        FieldInfo finalLineItem = finalLineItemBuilder.build();

        finalFieldsChildren.add(FIRST_INDEX, finalLineItem);
    }

    /**
     * Returns the first child of type LINE_ITEM. It throws SdkException when none exists,
     * including for an empty list.
     */
    public static FieldInfo findLineItem(List<FieldInfo> mainFieldsChildren) {
        for (FieldInfo f : mainFieldsChildren) {
            if (f.getType() == FieldType.LINE_ITEM) {
                return f;
            }
        }
        throw new SdkException("Line Item not found in fields");
    }
}
