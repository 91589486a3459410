/*
 * Describes one field that a model extracts, built through the nested Builder. The code is fixed
 * when the Builder is created, the other settings are set by chained calls, and build hands the
 * builder's current values to the private constructor. A line-item field holds its parts as child
 * FieldInfo objects.
 */
package com.dorsadex.vds.sdk.api.nlp.configuration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Description of a field that a model extracts.
 */
public class FieldInfo {
    private String code;
    private FieldType type;
    private boolean required;
    private boolean multiValue;
    private Map<String, String> properties;
    private List<FieldInfo> children;

    private FieldInfo(Builder builder) {
        this.code = builder.code;
        this.type = builder.type;
        this.required = builder.required;
        this.multiValue = builder.multiValue;
        this.properties = builder.properties;
        this.children = builder.children;
    }

    public String getCode() {
        return code;
    }

    public FieldType getType() {
        return type;
    }

    public boolean isRequired() {
        return required;
    }

    public boolean isMultiValue() {
        return multiValue;
    }

    public Map<String, String> getProperties() {
        // The builder always supplies a map, and calling properties(null) on it fails with
        // NullPointerException when the map is copied; the empty-map fallback only covers a null
        // here.
        return properties == null ? Collections.emptyMap() : properties;
    }

    public List<FieldInfo> getChildren() {
        return children == null ? Collections.emptyList() : children;
    }

    @Override
    public String toString() {
        // Children are printed recursively through the list's toString. For example, "total" of
        // type INFO_EXTRACTION prints "total(INFO_EXTRACTION)", and a line item "items" with child
        // "qty" prints "items(LINE_ITEM)[qty(INFO_EXTRACTION)]".
        return code + "(" + type + ")" + (getChildren().isEmpty() ? "" : getChildren());
    }

    public static class Builder {
        private final String code;
        /**
         * type stays null unless it is set; required and multiValue default to false.
         */
        private FieldType type;
        private boolean required;
        private boolean multiValue;
        private Map<String, String> properties = new HashMap<>();
        private final List<FieldInfo> children = new ArrayList<>();

        public Builder(String code) {
            this.code = code;
        }

        public Builder type(FieldType type) {
            this.type = type;
            return this;
        }

        public Builder required(boolean required) {
            this.required = required;
            return this;
        }

        public Builder multiValue(boolean multiValue) {
            this.multiValue = multiValue;
            return this;
        }

        public Builder properties(Map<String, String> properties) {
            // The map is copied, so later changes to the caller's map do not reach the builder.
            this.properties = new HashMap<>(properties);
            return this;
        }

        public Builder child(FieldInfo child) {
            this.children.add(child);
            return this;
        }

        public FieldInfo build() {
            return new FieldInfo(this);
        }
    }
}
