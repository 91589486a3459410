package com.dorsadex.vds.sdk.nlp.component.processing.normalization.text;

import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;
import com.dorsadex.vds.sdk.api.annotation.Api;
import com.dorsadex.vds.sdk.api.annotation.Experimental;
import com.dorsadex.vds.sdk.api.hypermodel.Resource;
import com.dorsadex.vds.sdk.api.nlp.normalization.Normalizer;

import java.io.InputStreamReader;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVRecord;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base class for dictionary-based normalizers.
 *
 * All subclasses use dictionary as CSV file for normalizing document's text.
 * The dictionary content is simple csv file with two value in line: key and value.
 *
 * WF-UIMA instance have to have access to dictionary file.
 */
@Api
@Experimental
public abstract class DictionaryBasedNormalizer implements Normalizer {

    private static final Logger logger = LoggerFactory.getLogger(DictionaryBasedNormalizer.class);

    protected Resource dictionaryResource;

    /**
     * Memoized so the CSV is read once, on first use, rather than at construction; being
     * transient, it is not part of the serialized state.
     */
    protected transient Supplier<Map<String, String>> dictionaryKeyToValue =
            Suppliers.memoize(this::readResourceDictionary);

    public DictionaryBasedNormalizer(Resource dictionaryFile) {
        this.dictionaryResource = dictionaryFile;
    }

    protected DictionaryBasedNormalizer() {
        //for serialization
    }

    protected Map<String, String> readResourceDictionary() {
        Map<String, String> dictionary = new HashMap<>();
        // Each record must have at least two columns; a shorter row throws, the catch logs it and
        // the whole dictionary comes back empty.
        try (CSVParser csvParser = new CSVParser(new InputStreamReader(dictionaryResource.openInputStream()),
                CSVFormat.RFC4180)) {
            for (CSVRecord record : csvParser) {
                String key = record.get(0);
                String value = record.get(1);
                // With a repeated key, the row read last wins.
                dictionary.put(key, value);
            }
        } catch (Exception e) {
            // Any read or parse failure degrades to an empty map instead of failing, so callers
            // get their input text back unchanged.
            logger.warn("Could not read dictionary file from resource {}.", dictionaryResource, e);
            return Collections.emptyMap();
        }
        return dictionary;
    }
}
