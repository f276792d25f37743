// Stand-in for the image loader library (universal-image-loader): why a load failed.
package com.nostra13.universalimageloader.core.assist;

public class FailReason {

    public enum FailType {
        IO_ERROR, DECODING_ERROR, NETWORK_DENIED, OUT_OF_MEMORY, UNKNOWN
    }

    private final FailType type;
    private final Throwable cause;

    public FailReason(FailType type, Throwable cause) {
        this.type = type;
        this.cause = cause;
    }

    /** The kind of failure. */
    public FailType getType() {
        return type;
    }

    public Throwable getCause() {
        return cause;
    }
}
