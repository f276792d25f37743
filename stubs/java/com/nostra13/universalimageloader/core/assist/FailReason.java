// Stand-in for the image loader library (universal-image-loader, renamed build): why a load
// failed. Eo() gives the type.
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
    public FailType Eo() {
        return type;
    }

    public FailType getType() {
        return Eo();
    }

    public Throwable getCause() {
        return cause;
    }
}
