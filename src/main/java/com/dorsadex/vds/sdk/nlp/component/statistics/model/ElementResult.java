/*
 * Base type that pairs an extracted statistics element with its gold counterpart, plus a list of
 * result types for that pair. Each subclass adds its own fields and builder. The generic Builder
 * collects the three shared values, and each subclass constructor passes its builder up to the
 * protected constructor here.
 */
package com.dorsadex.vds.sdk.nlp.component.statistics.model;

import com.dorsadex.vds.sdk.api.annotation.Api;
import com.dorsadex.vds.sdk.api.annotation.Experimental;

import java.util.List;
import java.util.Objects;

@Api
@Experimental
public abstract class ElementResult<T extends StatisticsElement> {
    private T extracted;
    private T gold;
    private List<ResultType> resultTypes;

    protected <E extends ElementResult<T>, D extends Builder<T, E, D>> ElementResult(Builder<T, E, D> builder) {
        this.extracted = builder.extracted;
        this.gold = builder.gold;
        this.resultTypes = builder.resultTypes;
    }

    public T getExtracted() {
        return extracted;
    }

    public T getGold() {
        return gold;
    }

    public List<ResultType> getResultTypes() {
        return resultTypes;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The instanceof check accepts any subclass, so this compares only the three shared
        // fields; subclasses check their own fields after calling it.
        if (!(o instanceof ElementResult)) return false;
        ElementResult<?> that = (ElementResult<?>) o;
        return Objects.equals(extracted, that.extracted) &&
                Objects.equals(gold, that.gold) &&
                Objects.equals(resultTypes, that.resultTypes);
    }

    @Override
    public int hashCode() {
        return Objects.hash(extracted, gold, resultTypes);
    }

    /**
     * D is the concrete builder's own type, so the setters return it and chained calls keep the
     * subclass methods, e.g. new FieldResult.Builder().gold(g).reason(r) compiles.
     */
    public abstract static class Builder<T extends StatisticsElement,
            E extends ElementResult<T>,
            D extends Builder<T, E, D>> {
        protected T extracted;
        protected T gold;
        protected List<ResultType> resultTypes;

        public D extracted(T extracted) {
            this.extracted = extracted;
            // This unchecked cast holds because each subclass declares its Builder with D set to
            // that Builder itself.
            return (D) this;
        }

        public D gold(T gold) {
            this.gold = gold;
            return (D) this;
        }

        public D resultTypes(List<ResultType> resultTypes) {
            this.resultTypes = resultTypes;
            return (D) this;
        }

        public abstract E build();
    }
}
