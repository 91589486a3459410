/*
 * One field occurrence with name, text, value, offsets, score and attributes, built only through
 * the nested Builder. The Builder's defaults are empty strings, zero offsets, a null score and a
 * new empty attribute map, which is what EMPTY_FIELD holds. build hands the builder to the private
 * constructor, which copies each value across by assignment.
 */
package com.dorsadex.vds.sdk.nlp.component.statistics.model;

import com.google.common.base.MoreObjects;
import com.dorsadex.vds.sdk.api.annotation.Api;
import com.dorsadex.vds.sdk.api.annotation.Experimental;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

/**
 * One gold or extracted field occurrence. Equality is identity: two occurrences that look alike
 * in one document are still scored as two.
 */
@Api
@Experimental
public class StatisticsField implements StatisticsElement {
    /**
     * Shared instance with an empty name, text and value, zero offsets, null score and no
     * attributes.
     */
    public static final StatisticsField EMPTY_FIELD = new Builder().build();

    private String name;
    private String text;
    private String value;
    private int begin;
    private int end;
    private BigDecimal score;
    private Map<String, Object> attributes;

    private StatisticsField(Builder builder) {
        this.name = builder.name;
        this.text = builder.text;
        this.value = builder.value;
        this.begin = builder.begin;
        this.end = builder.end;
        this.score = builder.score;
        // The map is stored as given, not copied, so changes made later through the builder's map
        // or through getAttributes show up in this field.
        this.attributes = builder.attributes;
    }

    public String getName() {
        return name;
    }

    public String getText() {
        return text;
    }

    public String getValue() {
        return value;
    }

    public int getBegin() {
        return begin;
    }

    public int getEnd() {
        return end;
    }

    public BigDecimal getScore() {
        return score;
    }

    public Map<String, Object> getAttributes() {
        return attributes;
    }

    @Override
    public String toString() {
        // Attributes are left out of this text, so two fields that differ only in their attributes
        // print the same.
        return MoreObjects.toStringHelper(this)
                .add("name", name)
                .add("text", text)
                .add("value", value)
                .add("begin", begin)
                .add("end", end)
                .add("score", score)
                .toString();
    }

    public static class Builder {
        private String name = "";
        private String text = "";
        private String value = "";
        private int begin;
        private int end;
        private BigDecimal score;
        /**
         * Each builder starts with its own map, so fields from different builders share attributes
         * only if attributes() is given the same map.
         */
        private Map<String, Object> attributes = new HashMap<>();

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder text(String text) {
            this.text = text;
            return this;
        }

        public Builder value(String value) {
            this.value = value;
            return this;
        }

        public Builder begin(int begin) {
            this.begin = begin;
            return this;
        }

        public Builder end(int end) {
            this.end = end;
            return this;
        }

        /**
         * A null score stays null.
         */
        public Builder score(Double score) {
            // BigDecimal.valueOf goes through Double.toString, so a score of 0.1 becomes exactly
            // 0.1 rather than the long binary expansion that new BigDecimal(0.1) would give.
            this.score = score == null ? null : BigDecimal.valueOf(score);
            return this;
        }

        public Builder attributes(Map<String, Object> attributes) {
            this.attributes = attributes;
            return this;
        }

        public StatisticsField build() {
            return new StatisticsField(this);
        }
    }
}
