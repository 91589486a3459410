/*
 * Unchecked exception with three constructors: message only, cause only, or message and cause
 * together.
 */
package com.dorsadex.vds.sdk.api.exception;

/**
 * Unchecked error raised by SDK components.
 */
public class SdkException extends RuntimeException {

    public SdkException(String message) {
        super(message);
    }

    public SdkException(Throwable cause) {
        super(cause);
    }

    public SdkException(String message, Throwable cause) {
        super(message, cause);
    }
}
