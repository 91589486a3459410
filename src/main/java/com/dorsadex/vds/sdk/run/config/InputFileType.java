package com.dorsadex.vds.sdk.run.config;

/**
 * Defines the type of the input file. One of:
 * <p><code>FILE_WITH_CONTENT</code> - input file has content inside (for example in HTML format)
 * <p><code>FILE_WITH_URL</code> - input file has a list of URLs
 */
enum InputFileType {
    /**
     * Each constant selects one branch in InputFileUtils.parseInputFile.
     */
    FILE_WITH_CONTENT,
    FILE_WITH_URL
}
