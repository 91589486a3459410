package com.dorsadex.vds.sdk.nlp.component.util;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.dorsadex.vds.sdk.api.annotation.Api;
import com.dorsadex.vds.sdk.api.annotation.Experimental;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVPrinter;
import org.apache.commons.csv.CSVRecord;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * The class to convert training data between different formats.
 */
@Api
@Experimental
public final class TrainingSetUtils {

    private TrainingSetUtils() {
    }

    /**
     * Convert training data from CSV to HTML format.
     * The value of the given column in each record is put into a separate HTML file
     * named by the record number. Records with an empty value are skipped.
     *
     * @param csvFile    CSV file with training data
     * @param outputDir  output folder to put HTML files into
     * @param columnCode code of the target column sample with text
     */
    public static void csvToHtml(final Path csvFile,
                                 final Path outputDir,
                                 final String columnCode) throws IOException {
        try (CSVParser parser = new CSVParser(
                Files.newBufferedReader(csvFile, StandardCharsets.UTF_8),
                CSVFormat.RFC4180.withHeader().withSkipHeaderRecord())) {
            for (CSVRecord record : parser) {
                String taggedText = record.get(columnCode);
                if (taggedText.isEmpty()) {
                    continue;
                }
                // Record numbers start at 1 and skipped records keep their numbers, so output
                // names can have gaps; existing files with the same name are overwritten.
                FileUtils.writeStringToFile(
                        new File(outputDir.toFile(), record.getRecordNumber() + ".html"),
                        taggedText, StandardCharsets.UTF_8);
            }
        }
    }

    /**
     * Convert training data from HTML to CSV format.
     * Each HTML file becomes a record with the file name (without ".html") in the id column
     * and the file content in the text column.
     *
     * @param inputDir   directory with HTML files
     * @param outputFile output CSV file to save converted data
     * @param columnCode code of column with a text sample to be used for output CSV file creation
     */
    public static void htmlToCsv(final Path inputDir,
                                 final Path outputFile,
                                 final String columnCode) throws IOException {
        File[] inputFiles = inputDir.toFile().listFiles();
        // Files are sorted by name so the CSV row order is repeatable; the name sort is lexical,
        // so "10.html" comes before "2.html".
        Arrays.sort(inputFiles, Comparator.comparing(File::getName));
        try (CSVPrinter printer = new CSVPrinter(
                Files.newBufferedWriter(outputFile, StandardCharsets.UTF_8),
                CSVFormat.RFC4180.withHeader(
                        columnCode + "_id",
                        columnCode
                ))) {
            for (final File inputFile : inputFiles) {
                final String textFromHtml = FileUtils.readFileToString(inputFile, StandardCharsets.UTF_8);
                printer.printRecord(
                        inputFile.getName().replace(".html", ""),
                        textFromHtml);
            }
        }
    }

    /**
     * Convert training data from CSV to regular TXT format.
     * Every record of the CSV file is written into a separate TXT file named by the record number.
     * <p>
     * If column codes are not specified, then all CSV columns are written.
     *
     * @param csvFile     CSV file with original training data
     * @param outputDir   output directory for regular TXT files
     * @param columnCodes codes of the columns to write
     */
    public static void csvToTxt(final Path csvFile,
                                final Path outputDir,
                                final String... columnCodes) throws IOException {
        try (CSVParser parser = new CSVParser(
                Files.newBufferedReader(csvFile, StandardCharsets.UTF_8),
                CSVFormat.RFC4180.withHeader().withSkipHeaderRecord())) {
            String[] columns = columnCodes;
            if (ArrayUtils.isEmpty(columnCodes)) {
                final Set<String> columnHeaders = parser.getHeaderMap().keySet();
                // With no codes given, all header columns are written in header order.
                columns = columnHeaders.toArray(new String[columnHeaders.size()]);
            }
            for (CSVRecord record : parser) {
                List<String> line = Arrays.stream(columns).map(record::get).collect(Collectors.toList());
                File outputFile = new File(outputDir.toFile(), record.getRecordNumber() + ".txt");
                try (BufferedWriter writer = Files.newBufferedWriter(outputFile.toPath(), StandardCharsets.UTF_8)) {
                    // No header is printed, so each TXT file holds a single bare CSV row; txtToCsv
                    // reads these rows back unchanged.
                    try (CSVPrinter printer = new CSVPrinter(writer, CSVFormat.RFC4180.withSkipHeaderRecord())) {
                        printer.printRecord(line);
                    }
                }
            }
        }
    }

    /**
     * Convert regular training data from TXT to CSV and combines it to a single CSV file.
     *
     * @param inputDir   directory with TXT files
     * @param outputFile output CSV file to save converted data
     */
    public static void txtToCsv(final Path inputDir,
                                final Path outputFile) throws IOException {
        File[] inputFiles = inputDir.toFile().listFiles();
        // Sorting by name fixes the row order, which is lexical, so "10.txt" precedes "2.txt".
        Arrays.sort(inputFiles, Comparator.comparing(File::getName));
        try (CSVPrinter printer = new CSVPrinter(
                Files.newBufferedWriter(outputFile, StandardCharsets.UTF_8),
                CSVFormat.RFC4180.withSkipHeaderRecord())) {
            for (final File docFile : inputFiles) {
                try (BufferedReader reader = Files.newBufferedReader(docFile.toPath(), StandardCharsets.UTF_8)) {
                    // Every row of each file is copied as a data row; no header is expected or
                    // written.
                    try (CSVParser parser = new CSVParser(reader, CSVFormat.RFC4180.withSkipHeaderRecord())) {
                        final List<CSVRecord> records = parser.getRecords();
                        printer.printRecords(records);
                    }
                }
            }
        }
    }

    /**
     * Convert regular training data from JSON to CSV format.
     *
     * @param inputDir   directory with JSON files
     * @param outputFile output CSV file to save converted data
     */
    public static void jsonTextPartsToCsv(final Path inputDir,
                                          final Path outputFile) throws IOException {
        String[] columnCodes = new String[]{"message", "result"};
        File[] inputFiles = inputDir.toFile().listFiles();
        ObjectMapper mapper = new ObjectMapper();
        // The null check makes a missing or unreadable directory fail here instead of later.
        Arrays.sort(Objects.requireNonNull(inputFiles), Comparator.comparing(File::getName));
        try (CSVPrinter printer = new CSVPrinter(
                Files.newBufferedWriter(outputFile, StandardCharsets.UTF_8),
                CSVFormat.RFC4180.withHeader(columnCodes))) {

            for (final File jsonFile : inputFiles) {
                final Map<String, List<String>> inputMap = mapper.readValue(
                        FileUtils.readFileToString(jsonFile, StandardCharsets.UTF_8), Map.class);
                // The text parts are joined with single spaces into one cell; a missing key gives
                // null from StringUtils.join.
                String textParts = StringUtils.join(inputMap.get("textParts"), " ");
                // String.valueOf writes a missing goldValue as the text "null".
                String score = String.valueOf(inputMap.get("goldValue"));
                printer.printRecord(textParts, score);
            }
        }
    }
}
