/*
 * A classification label with an optional score, used as an element that element results compare.
 * EMPTY_LABEL is built from the builder defaults alone.
 */
package com.dorsadex.vds.sdk.nlp.component.statistics.model;

import com.dorsadex.vds.sdk.api.annotation.Api;
import com.dorsadex.vds.sdk.api.annotation.Experimental;

import java.math.BigDecimal;
import java.util.Objects;

@Api
@Experimental
public class StatisticsLabel implements StatisticsElement {
    /**
     * Its label is the builder's default, and its score is null.
     */
    public static final StatisticsLabel EMPTY_LABEL = new Builder().build();

    private String label;
    private BigDecimal score;

    private StatisticsLabel(Builder builder) {
        this.score = builder.score;
        this.label = builder.label;
    }

    public String getLabel() {
        return label;
    }

    public BigDecimal getScore() {
        return score;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        StatisticsLabel that = (StatisticsLabel) o;
        return Objects.equals(label, that.label) &&
                Objects.equals(score, that.score);
    }

    @Override
    public int hashCode() {
        return Objects.hash(label, score);
    }

    public static class Builder {
        private String label = "";
        /**
         * The score has no default and stays null unless it is set.
         */
        private BigDecimal score;

        public Builder label(String label) {
            this.label = label;
            return this;
        }

        public Builder score(BigDecimal score) {
            this.score = score;
            return this;
        }

        public StatisticsLabel build() {
            return new StatisticsLabel(this);
        }
    }
}
