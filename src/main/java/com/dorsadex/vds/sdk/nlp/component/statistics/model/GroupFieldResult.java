/*
 * Result for a group of fields compared against its gold group, adding an evaluation type to the
 * shared extracted, gold and result-type data. Its constructor and Builder follow the same pattern
 * as the single-field result.
 */
package com.dorsadex.vds.sdk.nlp.component.statistics.model;

import com.google.common.base.MoreObjects;
import com.dorsadex.vds.sdk.api.annotation.Api;
import com.dorsadex.vds.sdk.api.annotation.Experimental;
import com.dorsadex.vds.sdk.nlp.component.statistics.StatisticsEvaluationType;

import java.util.Objects;

@Api
@Experimental
public class GroupFieldResult extends ElementResult<StatisticsGroupField> {
    private StatisticsEvaluationType evaluationType;

    private GroupFieldResult(Builder builder) {
        super(builder);
        this.evaluationType = builder.evaluationType;
    }

    public StatisticsEvaluationType getEvaluationType() {
        return evaluationType;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof GroupFieldResult)) return false;
        // super.equals checks extracted, gold and result types first; only after that is the
        // evaluation type compared.
        if (!super.equals(o)) return false;
        GroupFieldResult that = (GroupFieldResult) o;
        return evaluationType == that.evaluationType;
    }

    @Override
    public int hashCode() {
        // The parent hash is folded into the local one, so objects that are equal under equals()
        // also share a hash.
        return Objects.hash(super.hashCode(), evaluationType);
    }

    @Override
    public String toString() {
        // The printed form includes only the evaluation type; extracted, gold and result types are
        // not shown.
        return MoreObjects.toStringHelper(this)
                .add("evaluationType", evaluationType)
                .toString();
    }

    public static class Builder extends ElementResult.Builder<StatisticsGroupField, GroupFieldResult, Builder> {
        private StatisticsEvaluationType evaluationType;

        public Builder evaluationType(StatisticsEvaluationType evaluationType) {
            this.evaluationType = evaluationType;
            return this;
        }

        @Override
        public GroupFieldResult build() {
            return new GroupFieldResult(this);
        }
    }
}
