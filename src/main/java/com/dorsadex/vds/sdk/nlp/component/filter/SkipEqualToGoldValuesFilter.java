/*
 * Removes focus elements whose joined texts spell out a gold value when they are not the gold
 * tokens themselves. Each chunk becomes an entry keyed by its token texts joined with spaces, and
 * each entry holds a running candidate sequence that grows while the tokens seen so far form a
 * prefix of the gold text. The candidate state carries over from one focus element to the next, so
 * the elements must be visited in document order. A complete match outside the gold tokens is
 * removed from the result. Reaching a real gold token resets every candidate.
 */
package com.dorsadex.vds.sdk.nlp.component.filter;

import com.dorsadex.nlp.automl.chunking.Chunk;
import com.dorsadex.vds.sdk.api.annotation.Api;
import com.dorsadex.vds.sdk.api.annotation.Experimental;
import com.dorsadex.vds.sdk.api.nlp.filter.ElementFilter;
import com.dorsadex.vds.sdk.api.nlp.model.Document;
import com.dorsadex.vds.sdk.api.nlp.model.Element;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

@Api
@Experimental
public class SkipEqualToGoldValuesFilter<S extends Element, F extends Element, C extends Chunk> implements ElementFilter<S, F> {

    /**
     * Used only for map keys; the gold value itself is joined with no delimiter.
     */
    private static final String TOKENS_JOIN_DELIMITER = " ";

    private Class<F> focusClass;
    private Class<C> chunkClass;

    public SkipEqualToGoldValuesFilter(Class<F> focusClass, Class<C> chunkClass) {
        this.focusClass = focusClass;
        this.chunkClass = chunkClass;
    }

    @Override
    public Collection<F> filter(Document document, S searchElement) {

        List<F> focusElements = document.findCovered(focusClass, searchElement);

        // Built from every chunk in the document, not only those under the search element.
        Map<String, TokensToCandidateSequence<F>> candidateSequenceMap = getCandidateSequenceMap(document);

        List<F> found = new ArrayList<>();
        // Set when the current token belongs to some chunk's own tokens; it is reset after each
        // token.
        boolean containsGoldExactly = false;
        Set<F> resultElements = new HashSet<>();

        for (F focusElement : focusElements) {
            for (Map.Entry<String, TokensToCandidateSequence<F>> tokensCandidatesEntry : candidateSequenceMap.entrySet()) {
                // Substring test on the spaced key: for the key "New York", the token "e" passes
                // too, and checkTokenSequence then rejects it.
                if (tokensCandidatesEntry.getKey().contains(focusElement.getText())) {
                    containsGoldExactly = containsGoldExactly || tokensCandidatesEntry.getValue().containsInGoldSequence(focusElement);
                    List<F> possiblyFound = tokensCandidatesEntry.getValue().checkTokenSequence(focusElement);
                    // Keeps the longest match found across entries; on a tie the newer match wins.
                    found = possiblyFound.size() < found.size() ? found : possiblyFound;
                } else {
                    // An entry whose key lacks this token's text cannot continue a sequence, so
                    // its partial match is dropped.
                    tokensCandidatesEntry.getValue().clearCandidates();
                }
            }
            resultElements.add(focusElement);
            // Example: for the gold tokens "New","York" and a later pair "New","York" outside the
            // chunk, "New" starts a candidate and "York" completes "NewYork", so both later tokens
            // are removed.
            if (!found.isEmpty() && !containsGoldExactly) {
                found.forEach(resultElements::remove);
            }
            // Once a real gold token is reached, any partial match pending in any entry is
            // discarded.
            if (containsGoldExactly) {
                candidateSequenceMap.forEach((key, value) -> value.clearCandidates());
                containsGoldExactly = false;
            }
            found.clear();
        }

        return resultElements;
    }

    private Map<String, TokensToCandidateSequence<F>> getCandidateSequenceMap(Document document) {
        Map<String, TokensToCandidateSequence<F>> candidateSequenceMap = new HashMap<>();
        // Chunks with identical token texts share a key, so only the last one put keeps its entry.
        Map<C, Collection<F>> chunkToCoveredTokens = document.findAllCovered(chunkClass, focusClass);
        chunkToCoveredTokens.values().forEach(focusElements -> {
            String tokensRepresenter = focusElements.stream().map(Element::getText).collect(Collectors.joining(TOKENS_JOIN_DELIMITER));
            candidateSequenceMap.put(tokensRepresenter, new TokensToCandidateSequence<>(focusElements));
        });
        return candidateSequenceMap;
    }

    /**
     * Holds one chunk's tokens, their concatenated text, and the candidate tokens matched so far
     * against that text.
     */
    private static class TokensToCandidateSequence<F extends Element> {

        private final List<F> tokenSequence;
        private final String goldValue;
        private final List<F> candidateSequence;

        public TokensToCandidateSequence(Collection<F> tokenSequence) {
            this.tokenSequence = new ArrayList<>(tokenSequence);
            this.candidateSequence = new ArrayList<>();
            this.goldValue = tokenSequence.stream().map(Element::getText).collect(Collectors.joining());
        }

        private void clearCandidates() {
            candidateSequence.clear();
        }

        /**
         * Returns the whole matched sequence when the candidates plus this token equal the gold
         * text, and an empty list otherwise. On a full match the candidates are reset.
         */
        private List<F> checkTokenSequence(F focusElement) {
            String candidateValue = Stream.concat(candidateSequence.stream(), Stream.of(focusElement))
                    .map(Element::getText).collect(Collectors.joining());
            if (Objects.equals(candidateValue, goldValue)) {
                candidateSequence.add(focusElement);
                List<F> foundSequence = new ArrayList<>(candidateSequence);
                candidateSequence.clear();
                return foundSequence;
            }
            // Example: with the gold value "NewYork", the candidate "New" is a prefix and is kept,
            // while "Newark" is not.
            if (goldValue.startsWith(candidateValue)) {
                candidateSequence.add(focusElement);
            } else if (!candidateSequence.isEmpty()) {
                // Restarts at this token, which is then compared on its own.
                candidateSequence.clear();
                // The recursion goes at most one level deep, because the candidates are empty when
                // it runs.
                return checkTokenSequence(focusElement);
            }
            return Collections.emptyList();
        }

        /**
         * Relies on the elements' equals, so it matches the chunk's own tokens rather than tokens
         * with equal text.
         */
        private boolean containsInGoldSequence(F focus) {
            return tokenSequence.contains(focus);
        }

    }

}
