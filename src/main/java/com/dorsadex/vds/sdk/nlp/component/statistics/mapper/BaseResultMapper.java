/*
 * Defines the two-step flow shared by the result mappers. A subclass's createMappingResult splits
 * golds and extracteds into pairs plus leftovers, and mapResults turns each of these into a result
 * through buildResult. MappingResult is the mutable holder the mappers fill in.
 */
package com.dorsadex.vds.sdk.nlp.component.statistics.mapper;

import com.dorsadex.vds.sdk.api.annotation.Api;
import com.dorsadex.vds.sdk.api.annotation.Experimental;
import com.dorsadex.vds.sdk.nlp.component.statistics.model.ElementResult;
import com.dorsadex.vds.sdk.nlp.component.statistics.model.StatisticsElement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@Api
@Experimental
public abstract class BaseResultMapper<T extends ElementResult<E>, E extends StatisticsElement> {

    /**
     * Results come out as matched pairs first, in HashMap iteration order, then leftover golds
     * with a null extracted, then leftover extracteds with a null gold, so buildResult must accept
     * null on either side.
     */
    public List<T> mapResults(List<E> golds, List<E> extracts) {
        MappingResult<E> result = createMappingResult(golds, extracts);
        List<T> fieldResults = new ArrayList<>();
        for (Map.Entry<E, E> entry : result.getResult().entrySet()) {
            E goldField = entry.getKey();
            E extractedField = entry.getValue();
            fieldResults.add(buildResult(goldField, extractedField));
        }
        for (E goldField : result.getGolds()) {
            fieldResults.add(buildResult(goldField, null));
        }
        for (E extractedField : result.getExtracted()) {
            fieldResults.add(buildResult(null, extractedField));
        }

        return fieldResults;
    }

    protected abstract MappingResult<E> createMappingResult(List<E> golds, List<E> extracts);

    protected abstract T buildResult(E gold, E extracted);

    protected static class MappingResult<E extends StatisticsElement> {

        /**
         * Maps each gold to its paired extracted element; the two sets hold the elements left
         * without a partner, and the getters hand out these live collections for the mappers to
         * change.
         */
        private Map<E, E> result;

        private Set<E> gold;

        private Set<E> extracted;

        public MappingResult() {
            result = new HashMap<>();
            gold = new HashSet<>();
            extracted = new HashSet<>();
        }

        public Map<E, E> getResult() {
            return result;
        }

        public Set<E> getGolds() {
            return gold;
        }

        public Set<E> getExtracted() {
            return extracted;
        }
    }
}
