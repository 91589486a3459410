package com.dorsadex.vds.sdk.run.config;

import java.nio.file.Path;
import java.util.HashMap;

/**
 * T is the concrete builder type, so the casts to T keep chained calls typed as the subclass.
 */
public class LocalConfigBaseBuilder<T> {

    protected Path inputDir;
    protected InputFileConfig inputFileConfig;
    protected Path outputDir;

    /**
     * should point to a dir with input documents/texts
     */
    @SuppressWarnings("unchecked")
    public T inputDir(Path inputDir) {
        this.inputDir = inputDir;
        return (T) this;
    }

    /**
     * Processes input file with content. Takes input file with provided name, CSV-parses it and writes every row to a separate file in HTML format in a dedicated dir
     * Required input file to conform to CSV spec, eg. header is required and fields with spaces, comas and other special symbols must be surround by double quotes
     *
     * @param inputFile         - input file. MUST HAVE EXTENSION of .csv
     * @param contentColumnName - name of the column with content
     */
    @SuppressWarnings("unchecked")
    public T inputFileWithContent(Path inputFile, String contentColumnName) {
        inputFileConfig = new InputFileConfig();
        inputFileConfig.setInputFile(inputFile);
        inputFileConfig.setType(InputFileType.FILE_WITH_CONTENT);
        inputFileConfig.setParseParameters(new HashMap<>());
        inputFileConfig.getParseParameters().put(InputFileConfig.KEY_CONTENT_COLUMN, contentColumnName);
        return (T) this;
    }

    /**
     * Processes input file with links. Takes input file with provided name, CSV-parses it and downloads every link into the dedicated dir
     * Required input file to conform to CSV spec, eg. header is required and fields with spaces, comas and other special symbols must be surround by double quotes
     *
     * @param inputFile     - input file. MUST HAVE EXTENSION of .csv
     * @param urlColumnName - name of the column with URLs
     */
    @SuppressWarnings("unchecked")
    public T inputFileWithLinks(Path inputFile, String urlColumnName) {
        inputFileConfig = new InputFileConfig();
        inputFileConfig.setInputFile(inputFile);
        inputFileConfig.setType(InputFileType.FILE_WITH_URL);
        inputFileConfig.setParseParameters(new HashMap<>());
        inputFileConfig.getParseParameters().put(InputFileConfig.KEY_LINK_COLUMN, urlColumnName);
        return (T) this;
    }


    /**
     * should point to a dir for output
     */
    @SuppressWarnings("unchecked")
    public T outputDir(Path outputDir) {
        this.outputDir = outputDir;
        return (T) this;
    }

    /**
     * Run by subclasses at build time; the suffix names the directory created from an input file.
     */
    public void init(String inputDirSuffix) {
        // An input directory and an input file are mutually exclusive.
        if (inputDir != null && inputFileConfig != null) {
            throw new IllegalArgumentException("Both inputDir and inputFile provided. Only one can be set!");
        }

        // Replaces inputDir with the parsed directory, so the later null check covers both routes.
        if (inputFileConfig != null) {
            try {
                inputDir = InputFileUtils.parseInputFile(inputFileConfig, inputDirSuffix);
            } catch (Exception ex) {
                throw new InputFileParsingException(ex.getMessage(), ex);
            }
        }
    }


}
