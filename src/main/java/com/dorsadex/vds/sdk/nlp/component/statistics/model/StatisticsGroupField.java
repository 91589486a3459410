/*
 * A named group of statistics fields with an optional tab number, used as the extracted or gold
 * element of a group field result. Instances come from the nested Builder, and EMPTY_FIELD is one
 * built from the defaults alone. Equality, hashing and the printed form all use the same three
 * fields.
 */
package com.dorsadex.vds.sdk.nlp.component.statistics.model;

import com.google.common.base.MoreObjects;
import com.dorsadex.vds.sdk.api.annotation.Api;
import com.dorsadex.vds.sdk.api.annotation.Experimental;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

@Api
@Experimental
public class StatisticsGroupField implements StatisticsElement {
    /**
     * Built during class initialization with tabNumber null, name empty and fields set to a new
     * empty HashMap.
     */
    public static final StatisticsGroupField EMPTY_FIELD = new Builder().build();

    private Integer tabNumber;
    private String name;
    private Map<String, StatisticsField> fields;

    private StatisticsGroupField(Builder builder) {
        this.tabNumber = builder.tabNumber;
        this.name = builder.name;
        this.fields = builder.fields;
    }

    public Integer getTabNumber() {
        return tabNumber;
    }

    public Map<String, StatisticsField> getFields() {
        return fields;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // This uses getClass() rather than instanceof, so only objects of exactly this class can
        // be equal. The fields maps are compared entry by entry by Map.equals.
        if (o == null || getClass() != o.getClass()) return false;
        StatisticsGroupField that = (StatisticsGroupField) o;
        return Objects.equals(tabNumber, that.tabNumber) &&
                Objects.equals(name, that.name) &&
                Objects.equals(fields, that.fields);
    }

    @Override
    public int hashCode() {
        return Objects.hash(tabNumber, name, fields);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("tabnumber", tabNumber)
                .add("name", name)
                .add("fields", fields)
                .toString();
    }

    public static class Builder {
        private Integer tabNumber;
        private String name = "";
        /**
         * These defaults keep name and fields non-null when the caller skips those setters;
         * passing null to either setter overrides them.
         */
        private Map<String, StatisticsField> fields = new HashMap<>();

        public Builder tabNumber(Integer tabNumber) {
            this.tabNumber = tabNumber;
            return this;
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder fields(Map<String, StatisticsField> fields) {
            this.fields = fields;
            return this;
        }

        public StatisticsGroupField build() {
            return new StatisticsGroupField(this);
        }
    }
}
