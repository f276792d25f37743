// Stand-in for the image loader library (universal-image-loader): order in which
// queued network loads run.
package com.nostra13.universalimageloader.core.assist;

public enum QueueProcessingType {
    FIFO, LIFO
}
