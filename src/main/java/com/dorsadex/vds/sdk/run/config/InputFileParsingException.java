/*
 * Unchecked wrapper for failures met while preparing an input file.
 */
package com.dorsadex.vds.sdk.run.config;

public class InputFileParsingException extends RuntimeException {
    public InputFileParsingException(String message, Throwable cause) {
        super(message, cause);
    }
}
