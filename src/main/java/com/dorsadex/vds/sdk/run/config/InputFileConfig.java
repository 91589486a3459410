package com.dorsadex.vds.sdk.run.config;

import java.nio.file.Path;
import java.util.Map;

/**
 * Holds information about input file and its type.
 * If file contains html content - provide its type as {@link InputFileType#FILE_WITH_CONTENT}
 * <p>
 * If file contains a list of URLs - provide its type as {@link InputFileType#FILE_WITH_URL}
 */
class InputFileConfig {
    /**
     * Key for parse parameters that holds the name of the associated content column
     */
    public static final String KEY_CONTENT_COLUMN = "contentColumn";

    /**
     * Key for parse parameters that holds the name of the associated URL column
     */
    public static final String KEY_LINK_COLUMN = "linkColumn";

    /**
     * Exactly one of the two parse-parameter keys is set, matching the type.
     */
    private Path inputFile;
    private InputFileType type;
    /**
     * Read with a cast to String, so values under the keys must be strings.
     */
    private Map<String, Object> parseParameters;

    public Path getInputFile() {
        return inputFile;
    }

    public void setInputFile(Path inputFile) {
        this.inputFile = inputFile;
    }

    public InputFileType getType() {
        return type;
    }

    public void setType(InputFileType type) {
        this.type = type;
    }

    public Map<String, Object> getParseParameters() {
        return parseParameters;
    }

    public void setParseParameters(Map<String, Object> parseParameters) {
        this.parseParameters = parseParameters;
    }
}
