/*
 * Builds a keyword set from a CSV resource. getDictionary opens the resource with the configured
 * charset and CSV format. parseKeywords then reads every record and takes the cell at each
 * configured column index. Non-blank cells are kept as they are, or, when actions are registered
 * for that column, replaced by one variant per action. The fluent setters change the columns,
 * charset, actions and format for later calls, and any read or parse failure is logged and
 * rethrown as SdkException.
 */
package com.dorsadex.vds.sdk.nlp.component.dictionary;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;
import com.dorsadex.vds.sdk.api.annotation.Api;
import com.dorsadex.vds.sdk.api.annotation.Experimental;
import com.dorsadex.vds.sdk.api.exception.SdkException;
import com.dorsadex.vds.sdk.api.hypermodel.Resource;

import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVRecord;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.text.WordUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Extract keywords from file in CSV format
 * * Different key modification actions
 * * * set of CSV columns to take data
 * See example below
 * <pre>
 * ColumnName1, ColumnName2, ColumnName3
 * keywordVal1, keywordVal1Syn, keywordVal1Antonym
 * keywordVal2, keywordVal2Syn, keywordVal2Antonym
 * keywordVal3, keywordVal3Syn, keywordVal3Antonym
 * </pre>
 * Actions for columns described in {@link KeywordActionType}
 * By default only the first column is taken.
 * If no action is specified for a column, its keywords are taken unchanged.
 */
@Api
@Experimental
public class CsvDictionaryKeywordProvider implements DictionaryProvider<String> {

    protected static final Logger logger = LoggerFactory.getLogger(CsvDictionaryKeywordProvider.class);

    protected Resource resource;
    protected int[] csvColumnsToCollect;
    protected String charsetName = StandardCharsets.UTF_8.name();
    /**
     * Maps a column index to its actions in insertion order; registering the same action twice
     * only produces a duplicate variant, which the result set then collapses.
     */
    protected ListMultimap<Integer, KeywordActionType> csvColumnsToModify = ArrayListMultimap.create();
    protected CSVFormat.Predefined csvFileFormat;

    public CsvDictionaryKeywordProvider(Resource resource) {
        this.resource = resource;
        // By default only column 0 is read. The default format configures no header, so a header
        // row is read as an ordinary record and its cells become keywords too.
        this.csvColumnsToCollect = new int[]{0};
        this.csvFileFormat = CSVFormat.Predefined.Default;
    }

    @Override
    public Set<String> getDictionary() {
        // A hash set, so duplicates across rows and columns collapse and file order is lost.
        Set<String> keywords = new HashSet<>();
        try (CSVParser parser = new CSVParser(
                new InputStreamReader(resource.openInputStream(), Charset.forName(charsetName)), csvFileFormat.getFormat())) {
            keywords.addAll(parseKeywords(parser));
        } catch (Exception e) {
            logger.warn(String.format("Error reading file %s.", resource));
            throw new SdkException(String.format("Error reading file %s.", resource), e);
        }
        return keywords;
    }

    protected Collection<String> parseKeywords(CSVParser parser) {
        Collection<String> keywords = new HashSet<>();
        for (CSVRecord record : parser) {
            for (int column : csvColumnsToCollect) {
                // Rows too short for this column are skipped silently; for example, column 2 on a
                // row with two cells.
                if (record.size() > column) {
                    String keyword = record.get(column);
                    // Blank cells are skipped; non-blank cells are kept untrimmed.
                    if (StringUtils.isNotBlank(keyword)) {
                        List<KeywordActionType> actions = csvColumnsToModify.get(column);
                        if (!CollectionUtils.isEmpty(actions)) {
                            // The original spelling is kept only if DEFAULT is among the actions;
                            // for example, UPPER_CASE and LOWER_CASE on "Foo" give "FOO" and "foo"
                            // but not "Foo".
                            keywords.addAll(getModifiedKeywords(keyword, actions));
                        } else {
                            keywords.add(keyword);
                        }
                    }
                }
            }
        }
        return keywords;
    }

    /**
     * Replaces the column list rather than adding to it; an empty list yields an empty dictionary.
     */
    public CsvDictionaryKeywordProvider setCsvColumnsToCollect(int... csvColumnsToCollect) {
        this.csvColumnsToCollect = csvColumnsToCollect;
        return this;
    }

    public CsvDictionaryKeywordProvider setCharsetName(String charsetName) {
        this.charsetName = charsetName;
        return this;
    }

    /**
     * Calls accumulate, so several actions can apply to one column; note that the action comes
     * before the column index.
     */
    public CsvDictionaryKeywordProvider setColumnsToModify(KeywordActionType action, int column) {
        this.csvColumnsToModify.put(column, action);
        return this;
    }

    public CsvDictionaryKeywordProvider setCSVFileFormat(CSVFormat.Predefined csvFileFormat) {
        this.csvFileFormat = csvFileFormat;
        return this;
    }

    private List<String> getModifiedKeywords(String keyword, List<KeywordActionType> actions) {
        List<String> keywords = new ArrayList<>();
        actions.forEach(a -> {
            switch (a) {
                case UPPER_CASE:
                    // Uses the JVM default locale for case conversion, as the no-argument String
                    // methods do.
                    keywords.add(keyword.toUpperCase());
                    break;
                case LOWER_CASE:
                    keywords.add(keyword.toLowerCase());
                    break;
                case CAPITALIZE:
                    // The keyword is lowercased first, then each whitespace-separated word gets an
                    // uppercase first letter; "new YORK" becomes "New York".
                    keywords.add(WordUtils.capitalize(keyword.toLowerCase()));
                    break;
                default:
                    keywords.add(keyword);
            }
        });
        return keywords;
    }
}
