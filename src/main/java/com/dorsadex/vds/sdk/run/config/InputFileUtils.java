/*
 * Turns a CSV input file into a directory of documents beside it. parseInputFile checks that the
 * file exists and prepares a sibling directory named after the file, without its extension, plus a
 * suffix. Then, depending on the configured type, it either writes the rows out through
 * TrainingSetUtils.csvToHtml or downloads each linked URL into that directory. Callers use the
 * returned path as their input dir.
 */
package com.dorsadex.vds.sdk.run.config;

import com.dorsadex.vds.sdk.nlp.component.util.TrainingSetUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.ReadableByteChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVRecord;

class InputFileUtils {
    private InputFileUtils() {
    }

    public static Path parseInputFile(InputFileConfig inputFileConfig, String inputDirSuffix) throws IOException {
        // A missing file fails here, before any directory is created or cleared.
        if (!inputFileConfig.getInputFile().toFile().exists()) {
            throw new IllegalArgumentException("Provided file does not exists!");
        }

        Path inputDir = prepareInputDirectory(inputFileConfig.getInputFile(), inputDirSuffix);
        switch (inputFileConfig.getType()) {
            case FILE_WITH_CONTENT:
                parseInputFileWithContent(inputFileConfig, inputDir);
                break;
            case FILE_WITH_URL:
                parseInputFileWithLinks(inputFileConfig, inputDir);
                break;
        }
        return inputDir;
    }

    private static Path prepareInputDirectory(Path inputFile, String dirSuffix) throws IOException {
        File input = inputFile.toFile();
        // Example: reports.csv with suffix _train_input gives reports_train_input. A name without
        // a dot makes lastIndexOf return -1, and substring then throws.
        String inputDirName = input.getName().substring(0, input.getName().lastIndexOf('.')).concat(dirSuffix);
        Path inputDirPath = inputFile.resolveSibling(inputDirName);
        // An existing directory is emptied rather than recreated, so files from an earlier call
        // are removed before new ones are written.
        if (inputDirPath.toFile().exists()) {
            try (Stream<Path> walk = Files.walk(inputDirPath)) {
                // The root itself is kept; only what lies in it is deleted.
                walk.filter(path -> !path.equals(inputDirPath)).map(Path::toFile).forEach(File::delete);
            }
        } else {
            Files.createDirectory(inputDirPath);
        }
        return inputDirPath;
    }

    private static void parseInputFileWithLinks(InputFileConfig inputFileConfig, Path inputDir) throws IOException {
        try (CSVParser parser = new CSVParser(
                Files.newBufferedReader(inputFileConfig.getInputFile(), StandardCharsets.UTF_8),
                CSVFormat.RFC4180
                        .withHeader()
                        .withSkipHeaderRecord()
        )) {
            for (CSVRecord csvRecord : parser) {
                // The header row supplies the column names, so the link column is found by the
                // name stored under KEY_LINK_COLUMN. Rows whose cell is empty are skipped.
                String fileUrlStr = csvRecord.get((String) inputFileConfig.getParseParameters().get(InputFileConfig.KEY_LINK_COLUMN));
                if (fileUrlStr.isEmpty()) {
                    continue;
                }

                URL fileUrl = new URL(fileUrlStr);
                // The saved name is the last segment of the URL path, so a path /a/b.html is saved
                // as b.html. Two URLs ending in the same segment write to the same file, and the
                // later download replaces the earlier one.
                String filename = fileUrl.getFile().substring(fileUrl.getFile().lastIndexOf('/') + 1);
                // Open a file channel and download the file
                try (
                        FileOutputStream targetFileOutputStream = new FileOutputStream(
                                inputDir.resolve(filename).toString()
                        );
                        ReadableByteChannel urlChannel = Channels.newChannel(fileUrl.openConnection().getInputStream())
                ) {
                    FileChannel fileChannel = targetFileOutputStream.getChannel();
                    // The count of Long.MAX_VALUE leaves the stream itself as the only bound on
                    // the copy.
                    fileChannel.transferFrom(urlChannel, 0, Long.MAX_VALUE);
                }
            }
        }
    }

    private static void parseInputFileWithContent(InputFileConfig inputFileConfig, Path inputDir) throws IOException {
        TrainingSetUtils.csvToHtml(
                inputFileConfig.getInputFile(),
                inputDir,
                (String)inputFileConfig.getParseParameters().get(InputFileConfig.KEY_CONTENT_COLUMN)
        );
    }
}
