/*
 * Reads a whole CSV file, always as UTF-8 with the default format, into one list of cell strings
 * per record, in file order. Any header row is returned as an ordinary record, and rows may differ
 * in length. Any failure is wrapped in SdkException.
 */
package com.dorsadex.vds.sdk.nlp.component.dictionary;

import com.dorsadex.vds.sdk.api.annotation.Api;
import com.dorsadex.vds.sdk.api.annotation.Experimental;
import com.dorsadex.vds.sdk.api.exception.SdkException;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;

/**
 * Reads every row of a UTF-8 CSV file as a list of its cell values.
 */
@Api
@Experimental
public class CsvDictionaryProvider implements DictionaryProvider<List<String>> {

    private File csvFile;

    public CsvDictionaryProvider(File csvFile) {
        this.csvFile = csvFile;
    }

    @Override
    public List<List<String>> getDictionary() {
        // getRecords loads every record into memory; the try block closes the parser on both
        // success and failure.
        try (CSVParser parser = CSVParser.parse(csvFile, StandardCharsets.UTF_8, CSVFormat.DEFAULT)) {
            return parser.getRecords().stream().map(r -> {
                List<String> item = new ArrayList<>();
                for (int i = 0; i < r.size(); i++) {
                    item.add(r.get(i));
                }
                return item;
            }).collect(Collectors.toList());
        } catch (Exception e) {
            throw new SdkException(e);
        }
    }
}
