/*
 * Maps text to a dictionary value by k-nearest-neighbour voting over the CSV dictionary the base
 * class loads. normalize lowercases the input and checks a per-instance cache; on a miss,
 * findNearestNeighbourValue measures every key's distance to the text, keeps the closest keys
 * under the threshold, at most k of them, and returns the value most of them carry. k comes from
 * the dictionary size and is memoized, so the dictionary is first read on the first non-blank
 * call, not at construction.
 */
package com.dorsadex.vds.sdk.nlp.component.processing.normalization.text;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;
import com.dorsadex.vds.nlp.similarity.StringSimilarity;
import com.dorsadex.vds.nlp.similarity.impl.NormalizedLevenshtein;
import com.dorsadex.vds.sdk.api.annotation.Api;
import com.dorsadex.vds.sdk.api.annotation.Experimental;
import com.dorsadex.vds.sdk.api.hypermodel.Resource;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

/**
 * Normalization based on comparison of document's text to keys from dictionary and
 * return value that corresponds to the keys. The nearest-neighbour approach is used for it.
 * The @kNN algorithm is used for finding nearest neighbours.
 *
 * WF-UIMA instance have to have access to dictionary file.
 *
 * CSV file have following structure:
 * <key, value>
 */
@Api
@Experimental
public class MapDocumentTextToValueNormalizer extends DictionaryBasedNormalizer {

    private static final StringSimilarity DEFAULT_SIMILARITY_TYPE = new NormalizedLevenshtein();
    /**
     * Compared with strict less-than, so a key at exactly this distance is not a neighbour.
     */
    private static final double DEFAULT_MIN_DISTANCE_THRESHOLD = 0.2;

    private transient Supplier<Integer> k = Suppliers.memoize(this::calculateK);
    /**
     * Keyed by lowercased text; when nothing matched, the stored result is the first caller's
     * original text, so "Foo" then "FOO" both return "Foo".
     */
    private transient Map<String, String> similarityDistanceCache = new HashMap<>();

    private double minDistanceThreshold;
    private StringSimilarity similarityType;

    private MapDocumentTextToValueNormalizer() {
        this.similarityType = DEFAULT_SIMILARITY_TYPE;
        this.minDistanceThreshold = DEFAULT_MIN_DISTANCE_THRESHOLD;
    }

    public MapDocumentTextToValueNormalizer(Resource dictionaryResource) {
        this(dictionaryResource, DEFAULT_SIMILARITY_TYPE, DEFAULT_MIN_DISTANCE_THRESHOLD);
    }

    public MapDocumentTextToValueNormalizer(Resource dictionaryResource, StringSimilarity similarityType) {
        this(dictionaryResource, similarityType, DEFAULT_MIN_DISTANCE_THRESHOLD);
    }

    public MapDocumentTextToValueNormalizer(Resource dictionaryResource, double minDistanceThreshold) {
        this(dictionaryResource, DEFAULT_SIMILARITY_TYPE, minDistanceThreshold);
    }

    public MapDocumentTextToValueNormalizer(Resource dictionaryResource, StringSimilarity similarityType,
                                            double minDistanceThreshold) {
        super(dictionaryResource);
        this.similarityType = similarityType;
        this.minDistanceThreshold = minDistanceThreshold;
    }

    @Override
    public String normalize(String text) {
        // Blank or null input returns as is, without loading the dictionary.
        if (StringUtils.isBlank(text)) {
            return text;
        }

        String lowerCaseText = text.toLowerCase();
        return similarityDistanceCache.computeIfAbsent(lowerCaseText, key -> findNearestNeighbourValue(lowerCaseText, text));
    }

    @VisibleForTesting
    String findNearestNeighbourValue(String lowerCaseText, String defaultText) {
        // Keys are lowercased too, so matching ignores case on both sides; sorting before limit
        // keeps the k closest keys that pass the threshold.
        List<NeighbourEntry> neighbours = dictionaryKeyToValue.get()
                .entrySet()
                .stream()
                .map(entry -> new NeighbourEntry(
                        entry.getValue(),
                        similarityType.distance(entry.getKey().toLowerCase(), lowerCaseText)))
                .sorted(Comparator.comparingDouble(NeighbourEntry::getDistance))
                .filter(neighbour -> neighbour.distance < minDistanceThreshold)
                .limit(k.get())
                .collect(Collectors.toList());
        // Counts neighbours per value; with k = 3 and neighbour values A, B, A, A gets 2 and B
        // gets 1.
        Map<String, Long> valueToFrequencyMap = neighbours.stream()
                .collect(Collectors.groupingBy(NeighbourEntry::getValue, HashMap::new, Collectors.counting()));
        // The highest count wins, so A above; equal counts go to whichever value the HashMap
        // yields first, and an empty neighbour list yields defaultText.
        return valueToFrequencyMap.entrySet().stream()
                .max(Comparator.comparingLong(Map.Entry::getValue))
                .map(Map.Entry::getKey)
                .orElse(defaultText);
    }

    /**
     * Takes floor(sqrt(size)) and steps an even result down by one: 10 entries give 3, 16 give 4
     * then 3, 4 give 2 then 1.
     */
    private int calculateK() {
        double sizeRoot = Math.sqrt(dictionaryKeyToValue.get().size());
        int potentialK = (int) Math.floor(sizeRoot);
        // k must stay positive even for an empty dictionary
        return potentialK % 2 == 0 ? Math.max(potentialK - 1, 1) : potentialK;
    }

    /**
     * Keeps only the value and its key's distance, since votes count values, not keys.
     */
    private static class NeighbourEntry {

        private String value;
        private double distance;

        public NeighbourEntry(String value, double distance) {
            this.value = value;
            this.distance = distance;
        }

        public String getValue() {
            return value;
        }

        public double getDistance() {
            return distance;
        }
    }
}
