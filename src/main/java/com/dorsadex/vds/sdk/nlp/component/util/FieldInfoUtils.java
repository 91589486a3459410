/*
 * Reads and reshapes trees of FieldInfo, where an INFO_EXTRACTION field can act as a root whose
 * children are plain fields and LINE_ITEM groups, and each group's children are its line item
 * subfields. Most public lookups first call findIEField and, when a root is found, work on that
 * root's children; otherwise they treat the given collection itself as the top level.
 * getAllChildren on a list without a root wraps it into a new root with wrapIntoIE before
 * flattening. groupField and filterAndGroupFields spread fields across size-bounded buckets
 * through addField, always placing children in a later bucket than their parent.
 */
package com.dorsadex.vds.sdk.nlp.component.util;

import com.google.common.base.Preconditions;
import com.dorsadex.vds.sdk.api.annotation.Api;
import com.dorsadex.vds.sdk.api.annotation.Experimental;
import com.dorsadex.vds.sdk.api.nlp.configuration.FieldInfo;
import com.dorsadex.vds.sdk.api.nlp.configuration.FieldType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.ArrayUtils;

/**
 * Utility class to help extracting {@link FieldInfo}
 */
@Api
@Experimental
public final class FieldInfoUtils {

    private FieldInfoUtils() {
    }

    /**
     * Gets group (line item) field codes from {@code fields}
     */
    public static List<String> getGroupFields(Collection<FieldInfo> fields) {
        // Only the first IE field is used; any other top-level fields are ignored once a root
        // exists.
        Optional<FieldInfo> ieField = findIEField(fields);
        if (ieField.isPresent()) {
            return getGroupFields(ieField.get());
        }

        // Without a root, the LINE_ITEM fields' own codes are left out; only their direct
        // children's codes are returned, and grandchildren are not visited.
        return fields.stream()
                .filter(it -> FieldType.LINE_ITEM == it.getType()) //line item fields
                .map(FieldInfoUtils::getFieldChildrenCodes)
                .flatMap(Collection::stream)
                .collect(Collectors.toList());
    }

    /**
     * Gets non group (non line item) field codes from {@code fields}
     */
    public static List<String> getNonGroupFields(Collection<FieldInfo> fields) {
        Optional<FieldInfo> ieField = findIEField(fields);
        if (ieField.isPresent()) {
            return getNonGroupFields(ieField.get());
        }

        // Only the top-level codes are returned; children of these fields are not visited.
        return fields.stream()
                .filter(it -> FieldType.LINE_ITEM != it.getType()) //non line item fields
                .map(FieldInfo::getCode)
                .collect(Collectors.toList());
    }

    public static FieldInfo findFieldByCode(Collection<FieldInfo> fields, final String code) {
        Preconditions.checkNotNull(code);

        // Depth-first search: result stays null until a nested search succeeds, and the null guard
        // then skips the remaining siblings, so the first match in pre-order wins on duplicate
        // codes; null is returned if nothing matches.
        FieldInfo result = null;
        for (FieldInfo field : fields) {
            if (result == null) {
                if (code.equals(field.getCode())) {
                    return field;
                } else if (field.getChildren() != null) {
                    result = findFieldByCode(field.getChildren(), code);
                }
            }
        }

        return result;
    }

    /**
     * Get all field codes
     */
    public static List<String> getAllFieldCodes(Collection<FieldInfo> fields) {
        // Each field contributes its own code and all descendant codes; the merged list is sorted
        // lexicographically and duplicates are kept.
        return fields.stream()
                .flatMap(field -> getCurrentAndChildrenFieldCodes(field).stream())
                .sorted()
                .collect(Collectors.toList());
    }

    /**
     * Split fields into groups according maximum number of fields in each group
     */
    public static List<Collection<FieldInfo>> groupField(Collection<FieldInfo> fields, int groupMaxItems) {
        // An empty filter array disables filtering in filterAndGroupFields.
        return filterAndGroupFields(fields, groupMaxItems, new String[0]);
    }

    public static List<Collection<FieldInfo>> filterAndGroupFields(Collection<FieldInfo> fieldsInfo, int groupMaxItems, String[] fields) {
        List<Collection<FieldInfo>> groupedFields = new ArrayList<>();
        for (FieldInfo field : fieldsInfo) {
            // The code filter applies only to top-level fields; the children of a kept field are
            // grouped whatever their codes, and a null array counts as empty.
            if (ArrayUtils.isEmpty(fields) || ArrayUtils.contains(fields, field.getCode())) {
                addField(groupedFields, field, groupMaxItems, 0);
            }
        }
        return groupedFields;
    }


    /**
     * Get all children of parent field
     *
     * @return list of all children
     */
    public static List<FieldInfo> getAllChildren(FieldInfo field) {
        // The result holds the non-line-item children first, then the subfields of each line item
        // group with multi-value forced on; the group fields themselves are omitted.
        List<FieldInfo> children = new ArrayList<>(getNonGroupFieldInfos(field));
        List<FieldInfo> groupSubFields = getGroupSubFields(field);

        groupSubFields.forEach(fieldInfo ->
                // Enable MultiValues mode for Line Items
                children.addAll(fieldInfo.getChildren()
                        .stream()
                        .map(FieldInfoUtils::enableMultiValuesForLineItemFields)
                        .collect(Collectors.toList())));
        return children;
    }

    /**
     * Get all children from the collection of fields
     */
    public static List<FieldInfo> getAllChildren(List<FieldInfo> fields) {
        Optional<FieldInfo> ieField = findIEField(fields);
        // The recursive call ends because the wrapped list holds an INFO_EXTRACTION root, which
        // findIEField then finds.
        return ieField.map(FieldInfoUtils::getAllChildren)
                .orElseGet(() -> getAllChildren(wrapIntoIE(fields)));
    }

    public static boolean isCheckerModelEnabled(FieldInfo field) {
        Map<String, String> properties = field.getProperties();
        // A missing map or key yields false, since Boolean.parseBoolean returns true only for
        // "true", ignoring case.
        return properties != null && Boolean.parseBoolean(properties.get("checkerModelEnabled"));
    }

    public static List<FieldInfo> wrapIntoIE(List<FieldInfo> fields) {
        if (!hasIeField(fields)) {
            // The new root is required and single-valued, uses the enum name as its code, and
            // takes the given fields as children in order.
            FieldInfo.Builder ieFieldInfo = new FieldInfo.Builder(FieldType.INFO_EXTRACTION.name())
                    .type(FieldType.INFO_EXTRACTION)
                    .required(true)
                    .multiValue(false);
            fields.forEach(ieFieldInfo::child);
            return Collections.singletonList(ieFieldInfo.build());
        } else {
            return fields;
        }
    }

    /**
     * Converts list of fields to flat list
     */
    public static List<FieldInfo> convertToFlatList(List<FieldInfo> fields) {
        // The given fields come first and each field's flattened descendants are appended after
        // them, so [A(A1), B] yields A, B, A1 rather than pre-order.
        List<FieldInfo> fieldInfos = new ArrayList<>(fields);
        for (FieldInfo field : fields) {
            if (!field.getChildren().isEmpty()) {
                List<FieldInfo> subFields = convertToFlatList(field.getChildren());
                fieldInfos.addAll(subFields);
            }
        }
        return fieldInfos;
    }

    /**
     * Checks that list contains IE field as a root of fields tree
     */
    private static boolean hasIeField(List<FieldInfo> fields) {
        return fields.stream().anyMatch(field -> FieldType.INFO_EXTRACTION.equals(field.getType()));
    }

    private static List<String> getCurrentAndChildrenFieldCodes(FieldInfo fieldInfo) {
        // Pre-order: a field's code precedes the codes of all its descendants.
        return Stream.concat(Stream.of(fieldInfo.getCode()),
                fieldInfo.getChildren().stream().flatMap(child -> getCurrentAndChildrenFieldCodes(child).stream()))
                .collect(Collectors.toList());
    }

    private static Optional<FieldInfo> findIEField(Collection<FieldInfo> fields) {
        return fields.stream().filter(fieldInfo -> FieldType.INFO_EXTRACTION == fieldInfo.getType()).findFirst();
    }

    private static List<String> getGroupFields(FieldInfo ieField) {
        List<FieldInfo> groupSubFields = getGroupSubFields(ieField);
        // Line item groups without children contribute no codes.
        if (!groupSubFields.isEmpty()) {
            return groupSubFields.stream()
                    .map(FieldInfoUtils::getFieldChildrenCodes)
                    .flatMap(Collection::stream)
                    .collect(Collectors.toList());
        }
        return Collections.emptyList();
    }

    private static List<FieldInfo> getGroupSubFields(FieldInfo ieField) {
        return ieField.getChildren().stream()
                .filter(fieldInfo -> FieldType.LINE_ITEM == fieldInfo.getType())
                .collect(Collectors.toList());
    }

    private static List<String> getFieldChildrenCodes(FieldInfo groupField) {
        return groupField.getChildren().stream()
                .map(FieldInfo::getCode)
                .collect(Collectors.toList());
    }

    private static List<String> getNonGroupFields(FieldInfo ieField) {
        return ieField.getChildren()
                .stream()
                .filter(subField -> FieldType.LINE_ITEM != subField.getType()) //non line item fields
                .map(FieldInfo::getCode)
                .collect(Collectors.toList());
    }

    private static List<FieldInfo> getNonGroupFieldInfos(FieldInfo ieField) {
        return ieField.getChildren()
                .stream()
                .filter(subField -> FieldType.LINE_ITEM != subField.getType()) //non line item fields
                .collect(Collectors.toList());
    }

    private static void addField(List<Collection<FieldInfo>> groupedFields, FieldInfo field, int groupMaxItems, int minGroup) {
        // Callers pass a minGroup at most one past the last bucket, so adding a single bucket is
        // enough to make it exist.
        if (groupedFields.size() <= minGroup) {
            groupedFields.add(new ArrayList<>());
        }

        // Scans forward from minGroup for the first bucket with room, then places children from
        // the bucket after it; with a limit of 2, A(a1,a2,a3) then B gives [[A,B],[a1,a2],[a3]].
        int idx = minGroup;
        while (true) {
            if (groupedFields.get(idx).size() < groupMaxItems) {
                groupedFields.get(idx).add(field);

                for (FieldInfo subfield : field.getChildren()) {
                    addField(groupedFields, subfield, groupMaxItems, idx + 1);
                }
                return;
            } else {
                idx++;
                if (groupedFields.size() <= idx) {
                    groupedFields.add(new ArrayList<>());
                }
            }
        }
    }

    private static FieldInfo enableMultiValuesForLineItemFields(FieldInfo childField) {
        // Fields that are already multi-valued are returned as they are; others are rebuilt with
        // code, properties, required flag and type, and no children are passed to the builder.
        if (!childField.isMultiValue()) {
            return new FieldInfo.Builder(childField.getCode())
                    .multiValue(true)
                    .properties(childField.getProperties())
                    .required(childField.isRequired())
                    .type(childField.getType())
                    .build();
        }
        return childField;
    }
}
