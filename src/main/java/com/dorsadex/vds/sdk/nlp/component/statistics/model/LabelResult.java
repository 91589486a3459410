/*
 * A statistics result for one label that adds a reason to what ElementResult holds. The
 * constructor passes the builder up to ElementResult before copying the reason, so the shared
 * fields and the reason come from the same builder. equals and hashCode build on the superclass
 * versions, so two results are equal only when the superclass fields and the reasons both match.
 */
package com.dorsadex.vds.sdk.nlp.component.statistics.model;

import com.dorsadex.vds.sdk.api.annotation.Api;
import com.dorsadex.vds.sdk.api.annotation.Experimental;

import java.util.Objects;

@Api
@Experimental
public class LabelResult extends ElementResult<StatisticsLabel> {
    private ReasonType reason;

    private LabelResult(Builder builder) {
        super(builder);
        this.reason = builder.reason;
    }

    public ReasonType getReason() {
        return reason;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof LabelResult)) return false;
        if (!super.equals(o)) return false;
        LabelResult that = (LabelResult) o;
        return reason == that.reason;
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), reason);
    }

    public static class Builder extends ElementResult.Builder<StatisticsLabel, LabelResult, Builder> {
        private ReasonType reason;

        public Builder reason(ReasonType reason) {
            this.reason = reason;
            return this;
        }

        @Override
        public LabelResult build() {
            return new LabelResult(this);
        }
    }
}
