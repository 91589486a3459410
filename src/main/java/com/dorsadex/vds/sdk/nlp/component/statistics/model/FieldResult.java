/*
 * Result for a single extracted field compared against its gold field, adding a reason and an
 * evaluation type to the shared extracted, gold and result-type data. Its Builder inherits the
 * shared setters, so all five values can be set in one chain before build().
 */
package com.dorsadex.vds.sdk.nlp.component.statistics.model;

import com.dorsadex.vds.sdk.api.annotation.Api;
import com.dorsadex.vds.sdk.api.annotation.Experimental;
import com.dorsadex.vds.sdk.nlp.component.statistics.StatisticsEvaluationType;

import java.util.Objects;

@Api
@Experimental
public class FieldResult extends ElementResult<StatisticsField> {
    private ReasonType reason;
    private StatisticsEvaluationType evaluationType;

    private FieldResult(Builder builder) {
        // The parent constructor takes extracted, gold and resultTypes from this same builder
        // before the two local fields are set.
        super(builder);
        this.reason = builder.reason;
        this.evaluationType = builder.evaluationType;
    }

    public ReasonType getReason() {
        return reason;
    }

    public StatisticsEvaluationType getEvaluationType() {
        return evaluationType;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof FieldResult)) return false;
        // Shared fields are compared first. The two enums are then compared by identity with ==,
        // which also treats two nulls as equal.
        if (!super.equals(o)) return false;
        FieldResult that = (FieldResult) o;
        return reason == that.reason &&
                evaluationType == that.evaluationType;
    }

    @Override
    public int hashCode() {
        // The parent hash is folded in, so objects that are equal under equals() also share a
        // hash.
        return Objects.hash(super.hashCode(), reason, evaluationType);
    }

    public static class Builder extends ElementResult.Builder<StatisticsField, FieldResult, Builder> {
        private ReasonType reason;
        private StatisticsEvaluationType evaluationType;

        public Builder reason(ReasonType reason) {
            this.reason = reason;
            return this;
        }

        public Builder evaluationType(StatisticsEvaluationType evaluationType) {
            this.evaluationType = evaluationType;
            return this;
        }

        @Override
        public FieldResult build() {
            return new FieldResult(this);
        }
    }
}
